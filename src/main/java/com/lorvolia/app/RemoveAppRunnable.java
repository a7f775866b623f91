/*
 * A Runnable that calls InterceptedAppAdapter.removeApp for its stored AppInfo. Every type value,
 * whether 0, 1 or any other, makes that same call, so the removal can be posted and run later.
 */
package com.lorvolia.app;

public final class RemoveAppRunnable implements Runnable {
    public final int type;
    public final InterceptedAppAdapter adapter;
    public final AppInfo info;

    public RemoveAppRunnable(InterceptedAppAdapter interceptedAppAdapter, AppInfo appInfo, int i) {
        this.type = i;
        this.adapter = interceptedAppAdapter;
        this.info = appInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                this.adapter.removeApp(this.info);
                return;
            case 1:
                this.adapter.removeApp(this.info);
                return;
            default:
                this.adapter.removeApp(this.info);
                return;
        }
    }
}
