/*
 * Each run first refreshes the HomeFragment held by the owning HomeDataCallback through
 * refreshIfAttached, so the screen is updated even when the request failed.
 */
package com.lorvolia.app;

/**
 * 首页数据请求结束后在主线程执行：刷新首页，并按 kind 提示错误或显示小贴士
 */
public final class ErrorDispatchRunnable implements Runnable {

    public final int kind;

    public final HomeDataCallback owner;

    public ErrorDispatchRunnable(HomeDataCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 adds a network-error toast, 1 only refreshes, 2 also shows a random tip, and any
        // other value adds a data-load-error toast; both toasts go through postToastSafely with
        // the fragment.
        switch (kind) {
            case 0: {
                HomeFragment fragment = owner.fragment;
                HomeFragment.refreshIfAttached(fragment);
                com.lorvolia.app.util.GuardAppUtils.postToastSafely(fragment, "网络异常");
                return;
            }
            case 1: {
                HomeFragment fragment = owner.fragment;
                HomeFragment.refreshIfAttached(fragment);
                return;
            }
            case 2: {
                HomeFragment fragment = owner.fragment;
                HomeFragment.refreshIfAttached(fragment);
                fragment.showRandomTip();
                return;
            }
            default: {
                HomeFragment fragment = owner.fragment;
                HomeFragment.refreshIfAttached(fragment);
                com.lorvolia.app.util.GuardAppUtils.postToastSafely(fragment, "数据加载异常，请稍后重试");
                return;
            }
        }
    }

}
