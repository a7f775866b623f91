/*
 * Posted work that shows an update dialog through GuardAppUtils.showUpdateDialog with the stored
 * title, body, button texts, tag and cancelable flag, passing false as the last argument.
 */
package com.lorvolia.app;

import android.app.Activity;

/**
 * Shows a dialog from the home fragment if its activity is still alive.
 */
public final class ShowDialogRunnable implements Runnable {
    public final String negativeText;
    public final HomeDataCallback host;
    public final String titleText;
    public final String tag;
    public final String bodyText;
    public final boolean cancelable;
    public final String positiveText;

    public ShowDialogRunnable(HomeDataCallback fragment, String title, String content, String positiveText, String negativeText, String tag, boolean cancelable) {
        this.host = fragment;
        this.titleText = title;
        this.bodyText = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.tag = tag;
        this.cancelable = cancelable;
    }

    @Override
    public final void run() {
        androidx.fragment.app.Fragment fragment = host.fragment;
        Activity activity = fragment.getActivity();
        // The fragment's activity may have gone or started finishing since this was posted; in
        // that case no dialog is shown, which also keeps requireActivity below from throwing.
        if (activity == null || activity.isFinishing()) return;
        Activity manager = fragment.requireActivity();
        com.lorvolia.app.util.GuardAppUtils.showUpdateDialog(manager, titleText, bodyText, positiveText, negativeText, tag, cancelable, false);
    }

}
