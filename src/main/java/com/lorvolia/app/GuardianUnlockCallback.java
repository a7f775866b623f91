/*
 * Carries the unlock activity into the ResponseCallback handlers for the request and verify calls.
 */
package com.lorvolia.app;

/**
 * 持有 GuardianUnlockActivity 引用，供解锁请求的回调使用。
 */
public final class GuardianUnlockCallback {
    public final GuardianUnlockActivity activity;
    public GuardianUnlockCallback(GuardianUnlockActivity activity) {
        this.activity = activity;
    }

}
