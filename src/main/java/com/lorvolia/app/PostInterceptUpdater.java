/*
 * Writes a post_intercept value into the stored user info on whatever thread runs it, and does
 * nothing when no user info exists yet.
 */
package com.lorvolia.app;

import com.lorvolia.app.model.UserInfo;

public final class PostInterceptUpdater implements Runnable {
    public final int postIntercept;

    public PostInterceptUpdater(int n) {
        this.postIntercept = n;
    }

    @Override
    public void run() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            userInfo.post_intercept = this.postIntercept;
            UserSession.saveUserInfo(userInfo);
        }
    }
}
