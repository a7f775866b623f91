/*
 * Handles both buttons of the intercept dialog. Kind 0 (continue) forwards to the overlay
 * service's onContinueClicked. Any other kind (confirm) checks the dialog's choices, then records
 * the usage and allows the package. The dialog callback's payload is an ActivityHolder, and its
 * kind picks the service: 5 is PauseOverlayService, 7 is PlanOverlayService and anything else is
 * SchulteOverlayService. The confirm path reads the dialog's reasonSelected, durationSelected,
 * durationMinutes, extra and allowance, and it sets submitted.
 */
package com.lorvolia.app.util;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.webpay.UploadHelper;

import com.lorvolia.app.AccessibilityMonitorService;
import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.OverlayTask;
import com.lorvolia.app.PauseOverlayService;
import com.lorvolia.app.PauseOverlayTask;
import com.lorvolia.app.PlanOverlayService;
import com.lorvolia.app.PlanOverlayTask;
import com.lorvolia.app.SchulteOverlayService;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Kind 0 wires the continue button; every other value takes the confirm path.
     */
    public final int kind;
    public final InterceptDialogView dialog;

    public ActionClickListener(InterceptDialogView dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    public final void onClick(View clickedView) {
        switch (kind) {
            case 0: {
                // If the callback is null, a continue click does nothing.
                AppStateHelper callback = this.dialog.callback;
                if (callback != null) {
                    ActivityHolder holder = (ActivityHolder) callback.payload;
                    int holderKind = holder.kind;
                    // Each cast assumes holder.target matches holder.kind; a mismatch throws
                    // ClassCastException.
                    switch (holderKind) {
                        case 5: {
                            ((PauseOverlayService) holder.target).onContinueClicked();
                            break;
                        }
                        case 7: {
                            ((PlanOverlayService) holder.target).onContinueClicked();
                            break;
                        }
                        default: {
                            ((SchulteOverlayService) holder.target).onContinueClicked();
                        }
                    }
                }

                return;
            }
            default: {
                InterceptDialogView dialog = this.dialog;
                // submitted stays true after the first accepted confirm, so later taps are
                // dropped. isRapidClick also drops taps that arrive too close together.
                if (!dialog.submitted && !GuardAppUtils.isRapidClick()) {
                    // The reason is checked before the duration, so with neither chosen the hint
                    // asks for a reason first. Both messages go into the same hint view.
                    if (!dialog.reasonSelected) {
                        dialog.hintView.setText("请选择一个原因");
                        dialog.hintView.setVisibility(View.VISIBLE);
                    } else if (!dialog.durationSelected) {
                        dialog.hintView.setText("请选择使用时长");
                        dialog.hintView.setVisibility(View.VISIBLE);
                    } else {
                        // submitted is set and the button is disabled before the callback is
                        // checked, so a null callback still leaves the dialog locked.
                        dialog.submitted = true;
                        dialog.confirmButton.setEnabled(false);
                        AppStateHelper callback = dialog.callback;
                        if (callback != null) {
                            int durationMinutes = dialog.durationMinutes;
                            String extra = dialog.extra;
                            int allowance = dialog.allowance;
                            ActivityHolder holder = (ActivityHolder) callback.payload;
                            switch (holder.kind) {
                                case 5: {
                                    PauseOverlayService svc = (PauseOverlayService) holder.target;
                                    UploadHelper overlayHolder = svc.resourceReleaser;
                                    // Hides the overlay view held in the service's UploadHelper
                                    // payload. A null holder or a null view skips the hide.
                                    if (overlayHolder != null) {
                                        View view = (View) overlayHolder.payload;
                                        if (view != null) {
                                            view.setVisibility(View.GONE);
                                        }
                                    }
                                    // Saves the record with the fixed value 2, together with the
                                    // service's own minute count and the chosen durationMinutes
                                    // and extra.
                                    GuardAppUtils.saveUsageRecord(svc.getApplicationContext(), svc.packageName, svc.appName, 2, svc.usageDurationMinutes, durationMinutes, extra);
                                    // allowPackage receives allowance even when it is 0 or
                                    // negative. Only the accessibility intent below requires
                                    // allowance > 0.
                                    PackageWhitelist.allowPackage(svc.packageName, allowance, extra);
                                    String guardMode = GuardAppUtils.getGuardMode(svc.getApplicationContext());
                                    // In accessibility mode, AccessibilityMonitorService gets an
                                    // ACTION_CONTINUE_OPEN intent that names the package. Other
                                    // guard modes send nothing at this point.
                                    if ("accessibility".equals(guardMode) && allowance > 0) {
                                        Intent allowIntent = new Intent(svc.getApplicationContext(), AccessibilityMonitorService.class);
                                        allowIntent.setAction("ACTION_CONTINUE_OPEN");
                                        allowIntent.putExtra("allowed_package", svc.packageName);
                                        svc.startService(allowIntent);
                                    }
                                    Handler handler = svc.handler;
                                    Runnable task = new PauseOverlayTask(svc, 2);
                                    // The follow-up PauseOverlayTask with code 2 is posted 120 ms
                                    // later on the service's handler instead of running inline.
                                    handler.postDelayed(task, 120L);
                                    break;
                                }
                                case 7: {
                                    PlanOverlayService svc = (PlanOverlayService) holder.target;
                                    UploadHelper overlayHolder = svc.countdownTimer;
                                    if (overlayHolder != null) {
                                        View view = (View) overlayHolder.payload;
                                        if (view != null) {
                                            view.setVisibility(View.GONE);
                                        }
                                    }
                                    // This branch passes clickCount where the pause branch passes
                                    // usageDurationMinutes, and it uses targetPackage as the
                                    // package.
                                    GuardAppUtils.saveUsageRecord(svc.getApplicationContext(), svc.targetPackage, svc.appName, 2, svc.clickCount, durationMinutes, extra);
                                    PackageWhitelist.allowPackage(svc.targetPackage, allowance, extra);
                                    String guardMode = GuardAppUtils.getGuardMode(svc.getApplicationContext());
                                    if ("accessibility".equals(guardMode) && allowance > 0) {
                                        Intent allowIntent = new Intent(svc.getApplicationContext(), AccessibilityMonitorService.class);
                                        allowIntent.setAction("ACTION_CONTINUE_OPEN");
                                        allowIntent.putExtra("allowed_package", svc.targetPackage);
                                        svc.startService(allowIntent);
                                    }
                                    Handler handler = svc.handler;
                                    Runnable task = new PlanOverlayTask(svc, 2);
                                    handler.postDelayed(task, 120L);
                                    break;
                                }
                                default: {
                                    // These are the same steps, using packageName and usageDurationMinutes.
                                    SchulteOverlayService svc = (SchulteOverlayService) holder.target;
                                    UploadHelper overlayHolder = svc.pendingTask;
                                    if (overlayHolder != null) {
                                        View view = (View) overlayHolder.payload;
                                        if (view != null) {
                                            view.setVisibility(View.GONE);
                                        }
                                    }
                                    GuardAppUtils.saveUsageRecord(svc.getApplicationContext(), svc.packageName, svc.appName, 2, svc.usageDurationMinutes, durationMinutes, extra);
                                    PackageWhitelist.allowPackage(svc.packageName, allowance, extra);
                                    String guardMode = GuardAppUtils.getGuardMode(svc.getApplicationContext());
                                    if ("accessibility".equals(guardMode) && allowance > 0) {
                                        Intent allowIntent = new Intent(svc.getApplicationContext(), AccessibilityMonitorService.class);
                                        allowIntent.setAction("ACTION_CONTINUE_OPEN");
                                        allowIntent.putExtra("allowed_package", svc.packageName);
                                        svc.startService(allowIntent);
                                    }
                                    Handler handler = svc.handler;
                                    // Unlike the other two branches, this one posts OverlayTask
                                    // with code 1.
                                    Runnable task = new OverlayTask(svc, 1);
                                    handler.postDelayed(task, 120L);
                                }
                            }

                        }
                    }
                }

                return;
            }
        }
    }
}
