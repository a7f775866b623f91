/*
 * Table that turns a ProAction into a fixed case number for switch statements, indexed by the
 * constant's ordinal so the numbers hold even if the enum's order changes. Each of the sixteen
 * listed constants maps to 1 through 16 in the order shown.
 */
package com.lorvolia.app.util;

import com.lorvolia.app.model.ProAction;

public abstract class ProActionSwitchMap {
    /**
     * Sized to the enum's constant count; any ordinal not assigned below keeps 0, which matches no
     * case label.
     */
    public static final int[] $SwitchMap$com$lorvolia$app$model$ProAction = new int[ProAction.values().length];

    static {
        // Each assignment is wrapped separately so that a constant missing from ProAction at run
        // time throws NoSuchFieldError only for its own entry; the rest of the table is still
        // filled and class initialization succeeds. For example, if CUSTOM_SKIN were absent, its
        // slot is skipped and CUSTOM_QUOTES still gets 3.
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.CUSTOM_THEME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.CUSTOM_SKIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.CUSTOM_QUOTES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.TODAY_PLAN_INTERCEPT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.CUSTOM_GUARDIAN_RULES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.APP_RULES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.CLOSE_GUARDIAN_PROMISE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.FRIEND_SUPERVISION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.UNLIMITED_GUARD_APPS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.HIGH_DATA_STATISTICS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.DATA_STATISTICS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.EXPORT_DATA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.SHARE_WEEKLY_REPORT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.UPLOAD_INTERCEPTED_DATA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.SCHEDULE_REMINDERS.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ProAction[ProAction.ADULT_ADHD_ASSESSMENT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
    }
}
