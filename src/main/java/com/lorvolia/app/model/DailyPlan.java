package com.lorvolia.app.model;

/**
 *
 *
 * 每日计划实体类，用于表示一个具体的每日任务计划
 * 该类对应数据库中的 'daily_plan' 表，包含计划的标题、备注、创建时间、完成状态等信息
 */
public class DailyPlan {
    /**
     * 计划的唯一标识ID
     */
    public long id;

    /**
     * 计划的标题
     */
    public String title;

    /**
     * 计划的备注信息
     */
    public String note;

    /**
     * 该计划所属的日期编号
     */
    public int planDay;

    /**
     * 创建该计划的时间戳（毫秒）
     */
    public long createTime;

    /**
     * 完成该计划的时间戳（毫秒），可为 null 表示尚未完成
     */
    public Long completeTime;

    /**
     * 该计划是否已完成：true 表示已完成，false 表示未完成
     */
    public boolean isCompleted;

    /**
     * 该计划是否处于激活状态：true 表示激活，false 表示不激活
     */
    public boolean isActive;

    /**
     * 优先级
     */
    public int priority;
}
