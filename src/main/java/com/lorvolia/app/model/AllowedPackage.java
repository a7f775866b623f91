/*
 * Immutable record of one allowance: when it started, how many minutes it lasts and the reason
 * text, all fixed in the constructor and read through the getters.
 */
package com.lorvolia.app.model;

/**
 * 已放行应用信息实体类
 */
public class AllowedPackage {
    /**
     * -- GETTER --
     * 获取放行的分钟数
     */
    public int getAllowMinutes() {
        return allowMinutes;
    }

    /**
     * -- GETTER --
     *  获取原因
     */
    public String getReason() {
        return reason;
    }

    /**
     * -- GETTER --
     *  获取放行开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    private final long startTime;
    private final int allowMinutes;
    private final String reason;

    /**
     * Nothing is checked here, so a negative minute count or a null reason is stored exactly as
     * given.
     */
    public AllowedPackage(long startTime, int allowMinutes, String reason) {
        this.startTime = startTime; // 记录使用开始时间
        this.allowMinutes = allowMinutes;
        this.reason = reason;
    }

}
