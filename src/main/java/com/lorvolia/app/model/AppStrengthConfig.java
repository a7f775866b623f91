package com.lorvolia.app.model;

/**
 *
 * 应用拦截强度配置类
 *
 * 该类用于配置单个应用的拦截强度参数，包括点击间隔、点击次数、业务时间段、使用时间限制和主题风格。
 *
 */
// App 拦截强度配置类 AppStrengthConfig，明确字段类型与含义：
public class AppStrengthConfig {

    /**
     * 最小点击间隔（毫秒）
     */
    public int minIntervalMs = 0;

    /**
     * 所需点击次数
     */
    public int requiredClicks = 1;

    /**
     * 业务时间开始（分钟）
     * 表示业务开始时间，以从00:00开始的分钟数表示
     * 例如：420表示7:00，600表示10:00
     */
    public int businessStart = 0;

    /**
     * 业务时间结束（分钟）
     * 表示业务结束时间，以从00:00开始的分钟数表示
     * 例如：1320表示22:00，1440表示24:00（当天结束）
     */
    public int businessEnd = 24 * 60;

    /**
     * 使用时间限制（分钟）
     */
    public int usageLimitMinutes = 30;

    /**
     * 主题风格
     *
     * 应用拦截时的UI主题风格，可选值：breathing（呼吸）, schulte （舒尔特方格）, schulte_simple （舒尔特方格简单）,plan（今日计划）
     * */
    public String theme = "breathing";
}
