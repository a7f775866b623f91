/*
 * Maps each ThemeType ordinal to a case number: SCHULTE 1, SCHULTE_SIMPLE 2, PLAN 3, BREATHING 4,
 * and any other constant 0. Each assignment catches NoSuchFieldError, so a constant absent from
 * ThemeType at runtime leaves its slot at 0 instead of failing class setup.
 */
package com.lorvolia.app;

import com.lorvolia.app.model.ThemeType;

public abstract class ThemeTypeSwitchMap {
    public static final int[] $SwitchMap$com$lorvolia$app$model$ThemeType = new int[ThemeType.values().length];

    static {
        try {
            $SwitchMap$com$lorvolia$app$model$ThemeType[ThemeType.SCHULTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ThemeType[ThemeType.SCHULTE_SIMPLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ThemeType[ThemeType.PLAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvolia$app$model$ThemeType[ThemeType.BREATHING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
