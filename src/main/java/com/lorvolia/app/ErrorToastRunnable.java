/*
 * Shows one of three error toasts on the ProfileFragment held by an ActivityHolder, chosen by
 * kind; any kind other than 0 or 1 gives the parse-failure text.
 */
package com.lorvolia.app;

import androidx.fragment.app.Fragment;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * 在个人页上提示错误：网络异常 / 生成分享链接失败 / 解析失败。
 * 后两种仅在 Fragment 仍满足 {@code isAdded()} 时提示。
 */
public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final ActivityHolder callback;
    public ErrorToastRunnable(ActivityHolder callback, int kind) { this.kind = kind; this.callback = callback; }

    @Override
    public void run() {
        switch(kind) {
            case 0: {
                GuardAppUtils.postToastSafely((ProfileFragment) callback.fragment, "网络异常，请稍后重试");
                return;
            }
            case 1: {
                // The cast requires callback.fragment to be a ProfileFragment, or it throws
                // ClassCastException.
                Fragment f = (ProfileFragment) callback.fragment;
                if(f.isAdded())
                    GuardAppUtils.postToastSafely(f,"生成分享链接失败");
                return;
            }
            default:{
                Fragment f = (ProfileFragment) callback.fragment;
                if(f.isAdded())
                    GuardAppUtils.postToastSafely(f,"解析失败");
                return;
            }
        }
    }
}
