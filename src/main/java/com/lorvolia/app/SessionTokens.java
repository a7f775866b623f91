/*
 * Gives the rest of the app one place to open the login preferences file and read the install id
 * from it.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login's stored keys, all in the "auth_prefs" file: token and refresh_token (written by
 * ResultRunnable after a login), instance_id (the server's id for this install, sent by ApiClient
 * as X-Instance-Id) and the cached user_info of UserSession.
 */
public class SessionTokens {

    public static SharedPreferences getPrefs(Context context) {
        // Every caller gets the same file by its fixed name, and MODE_PRIVATE keeps it readable
        // only by this app.
        return context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
    }

    /** Null until a login has stored one. */
    public static String getInstanceId(Context context) {
        return getPrefs(context).getString("instance_id", null);
    }
}
