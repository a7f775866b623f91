/*
 * Overlay summary holding total and completed plan counts plus a list of lightweight plan entries.
 */
package com.lorvolia.app.model;

import java.util.List;

/**
 * 今日计划概展数据类
 */
public class DailyPlanOverlayData {
    public int total;
    public int completed;
    public List<DailyPlanOverlayLite> plans;
}
