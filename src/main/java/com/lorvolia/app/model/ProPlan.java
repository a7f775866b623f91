/*
 * Pricing plan data built from a JSONObject by fromJson.
 */
package com.lorvolia.app.model;

import org.json.JSONObject;

/**
 * Pro 套餐数据模型
 */
public class ProPlan {
    public String code;          // 接口返回的套餐标识码
    public String title;         // 标题
    public double price;         // 标准价格（原价）
    public int payAmount;    // 实际支付价格
    public String unit;          // 价格单位
    public String desc;          // 描述标签
    public String tag;           // 标志
    public boolean isLifetime;       // 是否终身

    public Integer periodDays;   // 周期时长
    /**
     * Missing keys do not throw; they fall back to org.json defaults: "" for the strings, NaN for
     * price, 0 for payAmount and false for isLifetime.
     */
    public static ProPlan fromJson(JSONObject json) {
        ProPlan plan = new ProPlan();
        plan.code = json.optString("code");
        plan.title = json.optString("title");
        plan.price = json.optDouble("price");
        plan.payAmount = json.optInt("pay_amount");
        plan.unit = json.optString("unit");
        plan.tag = json.optString("tag");
        plan.isLifetime = json.optBoolean("is_lifetime");
        // isNull is true both for a missing key and for a JSON null, and either case leaves
        // periodDays null. Otherwise optInt also converts numeric strings, so "30" becomes 30.
        plan.periodDays = json.isNull("period_days") ? null : json.optInt("period_days");
        plan.desc = json.optString("desc");
        return plan;
    }
}
