/*
 * Records which features the user may use, plus the membership type and expiry, and converts all
 * of it to and from a flat JSONObject. empty() and fromJson(null) give the same baseline: not pro,
 * type "NONE", expiry 0, a one-app limit and every feature flag off. fromJson reads each key with
 * those same defaults, so a missing key never throws. toJson writes the same keys back, so a round
 * trip keeps every field that holds a non-null value.
 */
package com.lorvolia.app.model;

import org.json.JSONObject;

/**
 * 功能权限与Pro状态数据模型
 *
 */
public class CapabilitySet {
    /**
     * 是否Pro用户
     */
    public boolean pro;
    /**
     * 当前订阅类型
     */
    public String proType = "NONE";
    /**
     * Pro 有效期 (毫秒时间戳)
     */
    public long validTimestamp;

    // --- 核心限制 ---
    /**
     * 可拦截应用数量上限
     */
    public int appLimit;

    // --- 个性化 / Theme --
    /**
     * 自定义拦截主题
     */
    public boolean custom_theme;
    /**
     * 自定义拦截皮肤背景
     */
    public boolean custom_skin;

    // --- 核心拦截功能 ---
    /**
     * 今日计划智能拦截
     */
    public boolean today_plan_intercept;
    /**
     * 自定义拦截间隔、点击次数、业务时间段等
     */
    public boolean custom_guardian_rules;
    /**
     * 提醒
     */
    public boolean schedule_reminders;

    // --- 数据与洞察 ---
    /**
     * 历史长跨度查询 / 高级图表
     */
    public boolean high_data_statistics;
    /**
     * 联动拦截
     */
    public boolean app_rules;
    /**
     * 云端同步 / 备份 / 数据打通
     */
    public boolean upload_intercepted_data;
    /**
     * 基础数据统计
     */
    public boolean data_statistics;
    /**
     * 导出 PDF/CSV 报告
     */
    public boolean export_data;

    // --- 分享与引流 ---
    /**
     * 生成周报截图
     */
    public boolean share_weekly_report;
    /**
     * 发起拦截的一句话鼓励自已
     */
    public boolean custom_quotes;

    // 成人ADHD评估
    public boolean adult_adhd_assessment;

    /**
     * 是否允许 “关掉软件的承诺”
     */
    public boolean close_guardian_promise;

    // --- 互动 ---
    /**
     * 是否允许 “被好友监督”
     */
    public boolean friend_supervision;

    /**
     * The values are set explicitly because they differ from a bare constructor in one place: new
     * CapabilitySet() has appLimit 0, while empty() gives 1.
     */
    public static CapabilitySet empty() {
        CapabilitySet c = new CapabilitySet();
        c.pro = false;
        c.proType = "NONE";
        c.validTimestamp = 0;
        c.appLimit = 1;
        c.custom_theme = false;
        c.custom_skin = false;
        c.today_plan_intercept = false;
        c.custom_guardian_rules = false;
        c.schedule_reminders = false;
        c.high_data_statistics = false;
        c.app_rules = false;
        c.upload_intercepted_data = false;
        c.data_statistics = false;
        c.export_data = false;
        c.custom_quotes = false;
        c.share_weekly_report = false;
        c.adult_adhd_assessment = false;
        c.close_guardian_promise = false;
        c.friend_supervision = false;
        return c;
    }

    // 从本地 JSON 构建实体类
    public static CapabilitySet fromJson(JSONObject json) {
        // A null object yields the same baseline as empty(), so callers always get a usable
        // instance.
        if (json == null) return empty();
        CapabilitySet c = new CapabilitySet();
        //会员信息
        c.pro = json.optBoolean("pro", false);
        c.proType = json.optString("pro_type", "NONE");
        c.validTimestamp = json.optLong("valid_timestamp", 0);

        //功能与权益
        c.appLimit = json.optInt("app_limit", 1);
        c.custom_theme = json.optBoolean("custom_theme", false);
        c.custom_skin = json.optBoolean("custom_skin", false);
        c.today_plan_intercept = json.optBoolean("today_plan_intercept", false);
        c.custom_guardian_rules = json.optBoolean("custom_guardian_rules", false);
        c.schedule_reminders = json.optBoolean("schedule_reminders", false);
        c.high_data_statistics = json.optBoolean("high_data_statistics", false);
        c.app_rules = json.optBoolean("app_rules", false);
        c.upload_intercepted_data = json.optBoolean("upload_intercepted_data", false);
        c.data_statistics = json.optBoolean("data_statistics", false);
        c.export_data = json.optBoolean("export_data", false);
        c.custom_quotes = json.optBoolean("custom_quotes", false);
        c.share_weekly_report = json.optBoolean("share_weekly_report", false);
        c.adult_adhd_assessment = json.optBoolean("adult_adhd_assessment", false);
        c.close_guardian_promise = json.optBoolean("close_guardian_promise", false);
        // Unlike the other flags, this one defaults to the pro value just read, so {"pro":true}
        // with no "friend_supervision" key turns it on. It must therefore be read after c.pro.
        c.friend_supervision = json.optBoolean("friend_supervision", c.pro);
        return c;
    }

    // 将当前实体类转为 JSON 结构
    public JSONObject toJson() {
        // The keys written here match the keys fromJson reads, one for one, so both methods have
        // to change together when a capability is added.
        JSONObject json = new JSONObject();
        try {
            json.put("pro", pro);
            json.put("pro_type", proType);
            json.put("valid_timestamp", validTimestamp);

            json.put("app_limit", appLimit);
            json.put("custom_theme", custom_theme);
            json.put("custom_skin", custom_skin);
            json.put("today_plan_intercept", today_plan_intercept);
            json.put("custom_guardian_rules", custom_guardian_rules);
            json.put("schedule_reminders", schedule_reminders);
            json.put("high_data_statistics", high_data_statistics);
            json.put("app_rules", app_rules);
            json.put("upload_intercepted_data", upload_intercepted_data);
            json.put("data_statistics", data_statistics);
            json.put("export_data", export_data);
            json.put("custom_quotes", custom_quotes);
            json.put("share_weekly_report", share_weekly_report);
            json.put("adult_adhd_assessment", adult_adhd_assessment);
            json.put("close_guardian_promise", close_guardian_promise);
            json.put("friend_supervision", friend_supervision);
        } catch (Exception ignored) {
        }
        return json;
    }
}
