/*
 * Maps the ordinal of each GuardianAction constant to a fixed case number from 1 to 12, so a
 * switch over GuardianAction can branch on stable ints. Slots for constants not listed here keep
 * the default 0, which matches no case.
 */
package com.lorvolia.app;

import com.lorvolia.app.model.GuardianAction;

/**
 * GuardianAction 的 switch 映射表。
 */
public abstract class GuardianActionOrdinalMap {
    /**
     * Sized by the enum's constant count at load time, so every ordinal is a valid index; for
     * example, if REMOVE_APP has ordinal 0, slot 0 holds 1.
     */
    public static final int[] $SwitchMap$com$lorvolia$app$model$GuardianAction = new int[GuardianAction.values().length];

    static {
        // Each assignment has its own guard: if a constant no longer exists, the NoSuchFieldError
        // is swallowed, only that slot stays 0 and the other mappings are still filled.
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.REMOVE_APP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.LOGOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.DISABLE_ACCESSIBILITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.DISABLE_USAGE_STATS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.DISABLE_OVERLAY_PERMISSION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.OPEN_PERMISSION_SETTINGS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.OPEN_SYSTEM_SETTINGS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.OPEN_APP_DETAIL_SETTINGS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.UNINSTALL_APP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.FORCE_STOP_APP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.CLEAR_APP_DATA.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$GuardianAction[GuardianAction.STOP_GUARD.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
    }
}
