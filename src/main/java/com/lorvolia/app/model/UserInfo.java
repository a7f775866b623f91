/*
 * Maps a user profile between public fields and a JSON object whose keys differ in places, such as
 * user_name for nickname. fromJson reads that object and toJson writes the same keys back.
 */
package com.lorvolia.app.model;

import org.json.JSONObject;

public class UserInfo {
    public String userId;
    public String nickname;
    public String avatar;
    public String avatarFull;
    public String phone;
    public String email;
    public int isVip;
    public String validTime;
    public long validTimestamp;
    public String signature;
    public int post_intercept;
    public int avgDurationMin;
    public String shiningMoment;
    public CapabilitySet capabilities;

    /**
     * Missing keys fall back to empty strings or 0, except post_intercept, which defaults to 1. A
     * missing or non-object "capabilities" value reaches CapabilitySet.fromJson as null.
     */
    public static UserInfo fromJson(JSONObject obj) {
        UserInfo info = new UserInfo();
        info.userId = obj.optString("user_id", "");
        info.nickname = obj.optString("user_name", "");
        info.avatar = obj.optString("avatar", "");
        info.avatarFull = obj.optString("avatar_full", "");
        info.phone = obj.optString("phone", "");
        info.email = obj.optString("email", "");
        info.isVip = obj.optInt("is_vip", 0);
        info.validTime = obj.optString("valid_time", "");
        info.validTimestamp = obj.optLong("valid_timestamp", 0);
        info.signature = obj.optString("signature", "");
        info.post_intercept = obj.optInt("post_intercept", 1);
        info.avgDurationMin = obj.optInt("avg_duration_min", 0);
        info.shiningMoment = obj.optString("shining_moment", "");
        JSONObject caps = obj.optJSONObject("capabilities");
        info.capabilities = CapabilitySet.fromJson(caps);
        return info;
    }

    /**
     * capabilities is left out when it is null. Any exception thrown by put is swallowed, so the
     * caller gets whichever keys were added before the failure.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userId);
            obj.put("user_name", nickname);
            obj.put("avatar", avatar);
            obj.put("avatar_full", avatarFull);
            obj.put("phone", phone);
            obj.put("email", email);
            obj.put("is_vip", isVip);
            obj.put("valid_time", validTime);
            obj.put("valid_timestamp", validTimestamp);
            obj.put("signature", signature);
            obj.put("post_intercept", post_intercept);
            obj.put("avg_duration_min", avgDurationMin);
            obj.put("shining_moment", shiningMoment);
            if (capabilities != null) {
                obj.put("capabilities", capabilities.toJson());
            }
        } catch (Exception ignored) {}
        return obj;
    }
}
