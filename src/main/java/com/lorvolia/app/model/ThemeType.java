/*
 * Maps each interception theme to the string stored for it. from() parses a string back to a
 * constant and uses BREATHING for null or any unmatched value, so "plan" gives PLAN but "Plan"
 * gives BREATHING.
 */
package com.lorvolia.app.model;

public enum ThemeType {
  BREATHING("breathing"),      // 呼吸微操
  SCHULTE("schulte"),          // 意志解锁
  SCHULTE_SIMPLE("schulte_simple"), // 意志解锁简单版
  PLAN("plan"),
  ; // 今日计划

  public final String value;

  ThemeType(String value) {
    this.value = value;
  }

  /**
   * 反向查找  从配置文件转型为枚举模式
   */
  public static ThemeType from(String str) {
    if (str == null) return BREATHING;
    for (ThemeType t : values()) {
      if (t.value.equals(str)) return t;
    }
    return BREATHING;
  }

  /**
   * 转为接口字符串
   */
  public String toValue() {
    return value;
  }
}
