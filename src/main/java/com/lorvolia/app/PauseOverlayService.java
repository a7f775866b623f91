/*
 * Puts a full-screen overlay window in front of the user when another app is being opened.
 * onStartCommand sends the user home, builds and adds the overlay once, copies the per-app
 * strength settings, parks a panel below the screen and posts a delayed task for the slide-up. It
 * then queues two background tasks on a single-thread executor and posts a 25-second timeout on
 * the main handler. The static running flag admits one start until onDestroy clears it. endSession
 * records the outcome, starts FeedbackOverlayService and stops the service; both endSession and
 * onDestroy tear down through removeOverlay.
 */
package com.lorvolia.app;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.webpay.UploadHelper;
import app.shim.DispatchTask;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PauseOverlayService extends Service {

    /**
     * Set by onStartCommand and cleared only by onDestroy; while it is true every further start
     * returns at once, so a second intent for another app is dropped rather than shown.
     */
    public static volatile boolean running = false;

    public WindowManager windowManager;
    public View overlayView;
    public ExecutorService executor;
    public Handler handler;

    public FrameLayout rootLayout;
    public FrameLayout panelFrame;
    public View slidePanel;
    public TextView titleText, summaryText, detailText, infoText, hintText;
    public TextView footerText, footerSubText;
    public Button declineButton, continueButton;
    public TextView actionText;
    public TextView durationText;

    public WindowManager.LayoutParams layoutParams;
    public int screenHeight;

    public String packageName;
    public String appName;
    public boolean limitReached;
    public int allowMinutes;

    // 从 AppStrengthConfig 读取的参数
    public AppStrengthConfig strengthConfig;
    public int minIntervalMs;
    public int requiredClicks;

    /**
     * Stays -1 until something else sets it. endSession passes it unchanged to saveUsageRecord.
     */
    public volatile int usageDurationMinutes = -1;

    // 取消次数
    public volatile int cancelCount = 0;

    public int triggerCount;
    public boolean animationStarted = false;
    /**
     * Reset and set to null both when the overlay is removed and when onContinueClicked brings the
     * panel back.
     */
    public UploadHelper resourceReleaser;

    public int savedMinutes;
    public String titleLine;
    public int spareIndex;
    public int tapCount = 0;
    public long lastTapTime = 0;

    /**
     * Today's usage of the target in minutes, set by UsageUpdateTask.
     */
    public int usageMinutes;


    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Bound to the main looper, so the timeout and other tasks posted here run on the UI
        // thread that owns the overlay views.
        handler = new Handler(Looper.getMainLooper());
        // One worker thread runs tasks one at a time in submission order, so DispatchTask, queued
        // first in onStartCommand, finishes before OverlayTextTask starts.
        executor = Executors.newSingleThreadExecutor();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no package or app name, so nothing is shown and running stays
        // false.
        if (intent == null) return START_NOT_STICKY;

        if (running) return START_NOT_STICKY;
        running = true;

        // 立刻回到桌面
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

        // Missing extras fall back to null names, false and 0; a null appName shows up as the text
        // "null" in the button labels below.
        packageName  = intent.getStringExtra("package_name");
        appName      = intent.getStringExtra("app_name");
        limitReached = intent.getBooleanExtra("limit_reached", false);
        allowMinutes = intent.getIntExtra("allow_minutes", 0);

        if (windowManager == null) windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (overlayView == null) {

            overlayView = LayoutInflater.from(this).inflate(R.layout.pause_overlay_layout, null);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            // Takes the larger side of the real display, so the window height and the panel's
            // hidden offset cover the screen in either orientation; a 1080×2400 display gives 2400
            // both ways.
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);

            // 主内容区铺满窗口
            View mc = overlayView.findViewById(R.id.root_layout);
            if (mc != null) {
                FrameLayout.LayoutParams mcParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mc.setLayoutParams(mcParams);
            }

            int sdkInt = Build.VERSION.SDK_INT;
            // The window height is screenHeight rather than MATCH_PARENT. TYPE_APPLICATION_OVERLAY
            // draws over other apps and needs the draw-over-apps permission, so addView below can
            // throw without it. FLAG_NOT_FOCUSABLE keeps key focus off the window, and the two
            // layout flags let it extend under the system bars and past the screen edges.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    screenHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);

            layoutParams.gravity = Gravity.START | Gravity.TOP;
            overlayView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // On API 30 and above, insets go to a ConsumeInsetsListener; on older versions
            // fitsSystemWindows is turned off so the views get no padding for the bars.
            if (sdkInt >= 30) {
                overlayView.setOnApplyWindowInsetsListener(new ConsumeInsetsListener(1));
            } else {
                overlayView.setFitsSystemWindows(false);
            }
            // If adding the window fails, the service stops (onDestroy clears running) and the
            // method returns before any view lookups. This skips code below that would
            // dereference unbound views.
            try { windowManager.addView(overlayView, layoutParams); }
            catch (Exception e) { stopSelf(); return START_NOT_STICKY; }

            // 获取视图引用
            rootLayout = overlayView.findViewById(R.id.root_layout);
            panelFrame = overlayView.findViewById(R.id.panel_frame);
            slidePanel = overlayView.findViewById(R.id.slide_panel);
            titleText    = overlayView.findViewById(R.id.pause_title_text);
            summaryText  = overlayView.findViewById(R.id.summary_text);
            declineButton  = overlayView.findViewById(R.id.btn_decline);
            continueButton = overlayView.findViewById(R.id.btn_continue);
            actionText = overlayView.findViewById(R.id.action_text);
            durationText = overlayView.findViewById(R.id.duration_text);
            detailText   = overlayView.findViewById(R.id.detail_text);
            infoText     = overlayView.findViewById(R.id.info_text);
            hintText     = overlayView.findViewById(R.id.hint_text);
            footerText   = overlayView.findViewById(R.id.footer_text);
            footerSubText= overlayView.findViewById(R.id.footer_sub_text);

            // 从 AppStrengthConfig 读取参数
            AppStrengthConfig strCfg = DispatchHolder.getInstance(getApplicationContext())
                    .getAppStrength(packageName, true);
            this.strengthConfig = strCfg;
            // strCfg is dereferenced without a check, so getAppStrength must return a config here;
            // both values are copied once per overlay view and not refreshed later.
            minIntervalMs = strCfg.minIntervalMs;
            requiredClicks = strCfg.requiredClicks;

            // panel 升起前先隐藏按钮
            declineButton.setVisibility(View.INVISIBLE);
            continueButton.setVisibility(View.INVISIBLE);

            // The three click targets share one listener class and differ only by code: 0 for
            // decline, 1 for continue, 2 for the action text.
            declineButton.setOnClickListener(new PauseOverlayClickListener(this, 0));
            continueButton.setOnClickListener(new PauseOverlayClickListener(this, 1));

            actionText.setOnClickListener(new PauseOverlayClickListener(this, 2));
        }

        if (declineButton != null) declineButton.setText("我不想打开" + appName);
        if (continueButton != null) continueButton.setText("继续打开 " + appName);

        // Step 1：设置 panel 背景并移到屏幕下方
        slidePanel.setBackground(AppStateHelper.blackFallbackDrawable);
        // An offset equal to screenHeight puts the panel's top edge at the screen's bottom edge,
        // which is the start point of slideIn.
        slidePanel.setTranslationY(screenHeight);
        slidePanel.setVisibility(View.VISIBLE);
        slidePanel.setAlpha(1.0f);

        // Step 2：立即显示 rootLayout
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setAlpha(1.0f);

        // Step 3：等待背景渲染后再启动滑升
        if (AppStateHelper.blackFallbackDrawable instanceof ColorDrawable) {
            rootLayout.postDelayed(new PauseOverlayTask(this, 3), 80);
        } else {
            rootLayout.postDelayed(new PauseOverlayTask(this, 3), 32);
        }

        // 启动后台任务
        AppDatabase db = AppDatabase.getInstance(getApplicationContext());

        // Both tasks share the single worker thread. If removeOverlay runs first, shutdownNow
        // interrupts the one that is running and drops the one still queued.
        executor.execute(new DispatchTask(this, db, 21));

        executor.execute(new OverlayTextTask(this, limitReached, allowMinutes));

        // 先清除旧定时任务，防止出现多个定时器
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 25000L);
        return START_NOT_STICKY; // 不自动重建 Service
    }

    // panel 从屏幕底部滑入
    public static void slideIn(PauseOverlayService service) {
        if (service.animationStarted) return;
        service.animationStarted = true;
        // The hardware layer stays on for the whole 4-second slide; removeOverlay sets it back to
        // none.
        if (service.slidePanel != null) service.slidePanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Animates from the offset set in onStartCommand to 0. With 2400, the panel travels 2400
        // px over 4000 ms, slowly at both ends and fastest in the middle.
        int from = service.screenHeight;
        ObjectAnimator slide = ObjectAnimator.ofFloat(service.slidePanel, "translationY", from, 0f);

        slide.setDuration(4000L);
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.addListener(new PauseOverlayAnimListener(service, from));
        slide.start();
    }

    // ── 结束会话 ──
    public final void endSession() {
        // Removing the overlay first also cancels the pending timeout and shuts down the executor,
        // so neither can act while the session ends.
        removeOverlay();
        GuardAppUtils.saveUsageRecord(getApplicationContext(), packageName, appName, 3, usageDurationMinutes, 0, "");

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

        Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackOverlayService.class);
        feedbackIntent.putExtra("app_name", appName);
        // Counts the current cancel. For example, cancelCount 2 sends 3, and saved minutes become
        // 3 × the average session length.
        feedbackIntent.putExtra("cancel_count", cancelCount + 1);
        int cancels = cancelCount + 1;
        feedbackIntent.putExtra("saved_minutes", UserSession.getAvgDurationMin() * cancels);
        startService(feedbackIntent);

        PackageWhitelist.revokeAllowance(getApplicationContext(), packageName);

        // AccessibilityMonitorService is sent ACTION_CLEAR_TARGET with the package only in the
        // "accessibility" guard mode; other modes skip this step.
        if ("accessibility".equals(GuardAppUtils.getGuardMode(getApplicationContext()))) {
            Intent clearIntent = new Intent(getApplicationContext(), AccessibilityMonitorService.class);
            clearIntent.setAction("ACTION_CLEAR_TARGET");
            clearIntent.putExtra("package_name", packageName);
            startService(clearIntent);
        }

        // stopSelf leads to onDestroy, which calls removeOverlay again. With overlayView and
        // resourceReleaser already null, that call only repeats the handler and executor
        // shutdowns.
        stopSelf();
    }


    @Override
    public final void onDestroy() {
        running = false;
        removeOverlay();
        PackageWhitelist.lastPackage = null;
        super.onDestroy();
    }

    public final void removeOverlay() {
        if (resourceReleaser != null) {
            resourceReleaser.reset();
            resourceReleaser = null;
        }
        if (overlayView != null && windowManager != null) {
            // removeView throws IllegalArgumentException if the view is not attached; that case is
            // ignored and the reference is still cleared.
            try { windowManager.removeView(overlayView); } catch (IllegalArgumentException ignored) {}
            overlayView = null;
        }
        // 解除硬件层
        if (slidePanel != null) {
            slidePanel.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Passing null removes every callback and message on this handler, the timeout included.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (executor != null) executor.shutdownNow();
        // 重置动画标记
        animationStarted = false;
    }

    /**
     * The reason dialog's continue button: the dialog goes away and the panel is back, so the taps
     * on the continue button count again from zero.
     */
    public final void onContinueClicked() {
        if (resourceReleaser != null) {
            resourceReleaser.reset();
            resourceReleaser = null;
        }
        tapCount = 0;
        if (continueButton != null) continueButton.setText("继续打开 " + appName);
        if (panelFrame != null) panelFrame.setVisibility(View.VISIBLE);
        // Restarts the 25-second timeout from this tap rather than from the original start.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 25000L);
    }

    // 超时任务
    public final PauseOverlayTask timeoutTask = new PauseOverlayTask(this, 0);
}
