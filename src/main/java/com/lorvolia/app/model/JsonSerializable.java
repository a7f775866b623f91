/*
 * Contract for objects that can turn themselves into a JSONObject, with any JSONException left for
 * the caller to handle.
 */
package com.lorvolia.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSerializable {

  /**
   * 把当前对象转换为 JSONObject
   */
  JSONObject toJsonObject() throws JSONException;
}
