/*
 * Links a source app to a target app, each by display name and package, and records a creation
 * time. The constructor does not set id, so it stays 0 unless assigned later.
 */
package com.lorvolia.app.model;

/**
 * 联动拦截实体类
 */
public class RuleEntity {

    public int id;

    public String sourceApp;

    public String sourcePkg;

    public String targetApp;

    public String targetPkg;

    public long createdTime;


    public RuleEntity(String sourceApp, String sourcePkg, String targetApp, String targetPkg, long createdTime) {
        this.sourceApp = sourceApp;
        this.sourcePkg = sourcePkg;
        this.targetApp = targetApp;
        this.targetPkg = targetPkg;
        this.createdTime = createdTime;
    }
}
