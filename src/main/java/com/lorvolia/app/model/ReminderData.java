package com.lorvolia.app.model;

import java.util.List;

/**
 * 行程列表响应实体类
 */
public class ReminderData {
    /**
     * 日程列表数据 (JSON 字段名: schedules)
     */
    public List<Reminder> schedules;

    /**
     * 分页信息 (JSON 字段名: pagination)
     */
    public Pagination pagination;
}
