package com.lorvolia.app.model;

/**
 * 功能类型
 */
public enum ProAction {
    /**
     * The constants carry no string value. Reordering them changes ordinal(), and renaming them
     * changes name().
     */
    CUSTOM_THEME,           // 自定义拦截主题
    CUSTOM_SKIN,            // 自定义拦截皮肤背景
    CUSTOM_QUOTES,          // 自定义拦截语录
    CUSTOM_GUARDIAN_RULES,  // 自定义拦截间隔、点击次数、业务时间段等 守护规则
    APP_RULES,              // 联动拦截
    CLOSE_GUARDIAN_PROMISE, // 关掉软件的承诺
    FRIEND_SUPERVISION,     // 被好友监督
    UNLIMITED_GUARD_APPS,   // 拦截应用无数量限制
    TODAY_PLAN_INTERCEPT,   // 今日计划智能拦截
    HIGH_DATA_STATISTICS,   // 历史长跨度查询 / 高级图表
    DATA_STATISTICS,        // 基础数据统计
    EXPORT_DATA,            // 导出 PDF/CSV 报告
    SHARE_WEEKLY_REPORT,    // 生成周报截图
    UPLOAD_INTERCEPTED_DATA ,//云端同步 / 备份 / 数据打通
    SCHEDULE_REMINDERS,     //提醒
    ADULT_ADHD_ASSESSMENT
}
