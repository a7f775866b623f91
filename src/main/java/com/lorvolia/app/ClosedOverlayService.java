/*
 * When started with an app's package and name, sends the user to the home screen and covers the
 * display with an overlay stating the app is closed and listing its business hours, read through
 * DispatchHolder. The static overlayShowing flag allows one overlay at a time: onStartCommand sets
 * it first and only onDestroy clears it, which is why closeOverlay ends by stopping the service.
 * Each start also queues a background DailyUploadRunnable and schedules dismissTask to run 25
 * seconds later on the main-thread handler. closeOverlay and onDestroy both remove the view and
 * drop pending handler work.
 */
package com.lorvolia.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.util.BackgroundExecutors;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

import app.ui.ClickDispatcher;

import java.util.Locale;

public class ClosedOverlayService extends Service {

    /**
     * Static and volatile, so it is shared by every instance and read fresh across threads.
     */
    public static volatile boolean overlayShowing;
    public WindowManager windowManager;
    public View overlayView;
    public Handler handler;
    public Button closeButton;
    public TextView titleView;
    public TextView hoursView;
    public String packageName;
    public String appName;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Posted on handler with a 25-second delay from each onStartCommand.
     */
    public final DailyUploadRunnable dismissTask = new DailyUploadRunnable(this, 0);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an overlay already up, is ignored; START_NOT_STICKY keeps the system
        // from restarting the service after it is killed.
        if (intent == null || overlayShowing) return START_NOT_STICKY;
        overlayShowing = true;
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
        // Service.
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        packageName = intent.getStringExtra("package_name");
        appName = intent.getStringExtra("app_name");
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // The larger side is used so the overlay covers the full length in either orientation,
            // e.g. a 1080×2400 display gives 2400.
            int screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, screenHeight, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 776, -3);
            layoutParams.gravity = 8388659;
        }
        overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_closed, null);
        if (overlayView != null) {
            overlayView.setSystemUiVisibility(1280);
            if (Build.VERSION.SDK_INT >= 30) {
                overlayView.setOnApplyWindowInsetsListener(new ConsumeInsetsListener(0));
            }
            try {
                windowManager.addView(overlayView, layoutParams);
            } catch (Exception e) {
                // Not shown: the service stops, and onDestroy takes new requests again.
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        closeButton = overlayView.findViewById(R.id.close);
        titleView = overlayView.findViewById(R.id.closed_title);
        hoursView = overlayView.findViewById(R.id.hours);
        DispatchHolder dbHelper = DispatchHolder.getInstance(getApplicationContext());
        // businessStart and businessEnd are minutes after midnight, split by /60 and %60; e.g. 540
        // and 1320 give 09:00 — 22:00, while 1320 and 120 give 22:00 — 次日02:00.
        AppStrengthConfig config = dbHelper.getAppStrength(packageName, true);
        int start = config.businessStart;
        int end = config.businessEnd;
        String timeRange;
        // an end before the start means the hours run into the next day
        if (end < start) {
            timeRange = String.format(Locale.getDefault(), "%02d:%02d — 次日%02d:%02d", start / 60, start % 60, end / 60, end % 60);
        } else {
            timeRange = String.format(Locale.getDefault(), "%02d:%02d — %02d:%02d", start / 60, start % 60, end / 60, end % 60);
        }
        titleView.setText(appName + " 已打烊");
        hoursView.setText("营业时间（" + timeRange + "）");
        if (closeButton != null) closeButton.setOnClickListener(new ClickDispatcher(8, this));
        BackgroundExecutors.bgExecutor.execute(new DailyUploadRunnable(this, 1));
        // Removing first leaves at most one pending dismissTask.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 25000L);
        return START_NOT_STICKY;
    }

    /**
     * Tears down in order: the view goes, and pending handler work is dropped so dismissTask
     * cannot run afterwards. Then the home screen is started and packageName's allowance is
     * revoked, and in accessibility mode a clear-target request is also sent. stopSelf leads to
     * onDestroy resetting overlayShowing.
     */
    public final void closeOverlay() {
        if (windowManager != null && overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (IllegalArgumentException ignored) {
            }
            overlayView = null;
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        PackageWhitelist.revokeAllowance(getApplicationContext(), packageName);
        if ("accessibility".equals(GuardAppUtils.getGuardMode(getApplicationContext()))) {
            Intent clearIntent = new Intent(getApplicationContext(), AccessibilityMonitorService.class);
            clearIntent.setAction("ACTION_CLEAR_TARGET");
            clearIntent.putExtra("package_name", packageName);
            startService(clearIntent);
        }
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        overlayShowing = false;
        // After closeOverlay, overlayView is null, so the view is not removed twice.
        if (windowManager != null && overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (IllegalArgumentException ignored) {
            }
            overlayView = null;
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
