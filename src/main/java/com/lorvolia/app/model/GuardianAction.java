/*
 * Lists the actions, each tied to a fixed lowercase string that serves as its external value.
 * value() returns that string, and fromValue maps a string back to its constant.
 */
package com.lorvolia.app.model;

/**
 * 监护人动作
 */
public enum GuardianAction {

    /** 停止守护 */
    STOP_GUARD("stop_guard"),

    /** 移除应用 */
    REMOVE_APP("remove_app"),

    /** 禁用系统/无障碍服务权限 */
    DISABLE_ACCESSIBILITY("disable_accessibility"),

    /** 禁用使用情况权限 */
    DISABLE_USAGE_STATS("disable_usage_stats"),

    /** 禁用悬浮窗权限 */
    DISABLE_OVERLAY_PERMISSION("disable_overlay_permission"),

    /** 打开权限设置界面 */
    OPEN_PERMISSION_SETTINGS("open_permission_settings"),

    /** 打开系统设置界面 */
    OPEN_SYSTEM_SETTINGS("open_system_settings"),

    /** 打开应用详细设置界面（App Info） */
    OPEN_APP_DETAIL_SETTINGS("open_app_detail_settings"),

    /** 卸载App **/
    UNINSTALL_APP("uninstall_app"),
    /** 结束运行App **/
    FORCE_STOP_APP("force_stop_app"),
    /** 清除数据App **/
    CLEAR_APP_DATA("clear_app_data"),

    /** 退出登录 */
    LOGOUT("logout");

    private final String value;

    GuardianAction(String value) {
        this.value = value;
    }

    /**
     * 根据字符串 value 取枚举，找不到则返回 STOP_GUARD
     */
    public static GuardianAction fromValue(String value) {
        // Null and unknown strings both fall back to STOP_GUARD. The match is exact and
        // case-sensitive: "logout" gives LOGOUT, but "Logout" gives STOP_GUARD.
        if (value == null) return STOP_GUARD;

        // Checks the twelve constants one by one in declaration order and stops at the first value
        // that matches.
        for (GuardianAction action : values()) {
            if (action.value.equals(value)) {
                return action;
            }
        }
        return STOP_GUARD;
    }

    /**
     * 接口需要的字符串值
     */
    public String value() {
        return this.value;
    }
}
