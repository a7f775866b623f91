/*
 * Runs the plan intercept as a one-shot service. A start command sends the user home, puts a
 * full-screen window over everything, and has one background thread load today's plans, the
 * target's usage and cancels, and run the daily upload; results come back through the main-thread
 * handler. Decline or the timeout ends in dismissAndGoHome, which logs a cancel, shows the
 * feedback card and stops the service. onDestroy then clears running, the window and the thread.
 */
package com.lorvolia.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.DailyPlanDao;
import app.core.InterceptStats;
import app.shim.DispatchTask;
import app.webpay.UploadHelper;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.model.DailyPlanOverlayData;
import com.lorvolia.app.model.DailyPlanSummary;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Full-screen "today's plan" intercept overlay for one target app: today's top plans can be ticked
 * off, the continue button needs requiredClicks taps at least minIntervalMs apart before the
 * reason-and-minutes dialog, and 25 s without a tap ends the session. Only one runs at a time.
 */
public class PlanOverlayService extends Service {

    /**
     * Set by the first start command and cleared in onDestroy, so later starts are dropped.
     */
    public static volatile boolean running = false;

    public WindowManager windowManager;
    public View overlayView;
    /**
     * Main-looper handler: every view change from the worker thread is posted here, and
     * removeOverlay clears all of its pending posts at once.
     */
    public Handler handler;
    /**
     * A single thread, so the plan load, usage load and upload run one after another in that
     * order.
     */
    public ExecutorService executor;

    public FrameLayout backgroundLayer;
    public FrameLayout cardLayer;
    public ViewGroup buttonContainer;
    public TextView messageText;
    public TextView progressText;
    public TextView detailText;
    public TextView countText;
    public TextView hintText;
    public Button declineButton;
    public Button continueButton;
    public TextView actionText;

    /**
     * Copied from the start intent on each start. targetPackage keys the strength config, the
     * usage and stats queries, the allowance revoke and the relaunch.
     */
    public String targetPackage;
    public String appName;
    public boolean limitReached;
    public int allowMinutes;

    public AppStrengthConfig strengthConfig;
    public int minIntervalMs;
    public int requiredClicks;

    /** Time of the last accepted tap on the continue button. */
    public long startTime = 0;
    /** Accepted taps on the continue button in this session. */
    public int sessionCount = 0;
    /** Today's usage of the target in minutes (OverlayUsageUpdater); -1 until known. */
    public volatile int clickCount = -1;
    /** Today's cancels for the target. */
    public volatile int cancelCount = 0;

    public DailyPlanOverlayData planData;
    /**
     * When present, both onContinueClicked and removeOverlay reset it and drop it, so no countdown
     * outlives the card.
     */
    public UploadHelper countdownTimer;

    /**
     * A single instance, so removeCallbacks can cancel the pending 25 s timeout before it is
     * posted again.
     */
    public final PlanOverlayTask timeoutTask = new PlanOverlayTask(this, 0);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while a session is live is dropped, so the first target keeps the
        // overlay; running is cleared only in onDestroy.
        if (intent == null || running) return START_NOT_STICKY;
        running = true;

        // 立刻回到桌面
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

        targetPackage = intent.getStringExtra("package_name");
        appName = intent.getStringExtra("app_name");
        limitReached = intent.getBooleanExtra("limit_reached", false);
        allowMinutes = intent.getIntExtra("allow_minutes", 0);

        // Prevents adding a second window while overlayView is still set.
        if (overlayView == null) {
            overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_plan, null);
            // FLAG_NOT_FOCUSABLE keeps key focus away from the overlay while it still takes
            // touches; the two layout flags let it extend past the screen decorations.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            try {
                // addView can throw, for example without the draw-over-apps permission; the
                // half-built view is then dropped and the service stops without showing anything.
                windowManager.addView(overlayView, params);
            } catch (Exception e) {
                overlayView = null;
                stopSelf();
                return START_NOT_STICKY;
            }

            backgroundLayer = overlayView.findViewById(R.id.plan_background_layer);
            // Slot 3 of the custom overlay backgrounds (皮肤定制), or its plain default.
            backgroundLayer.setBackground(com.lorvolia.app.util.AppStateHelper.slateDrawable);
            cardLayer = overlayView.findViewById(R.id.plan_card_layer);
            buttonContainer = overlayView.findViewById(R.id.plan_item_container);
            messageText = overlayView.findViewById(R.id.plan_progress_text);
            progressText = messageText;
            detailText = overlayView.findViewById(R.id.plan_detail_text);
            countText = overlayView.findViewById(R.id.plan_count_text);
            hintText = overlayView.findViewById(R.id.plan_hint_text);
            declineButton = overlayView.findViewById(R.id.plan_btn_decline);
            continueButton = overlayView.findViewById(R.id.plan_btn_continue);
            actionText = overlayView.findViewById(R.id.plan_action_text);

            // Listener kinds: 0 is decline, 1 is continue, 2 is the exclude line.
            declineButton.setOnClickListener(new OverlayButtonClickListener(this, 0));
            continueButton.setOnClickListener(new OverlayButtonClickListener(this, 1));
            actionText.setOnClickListener(new OverlayButtonClickListener(this, 2));
        }

        // Re-read on every start, so a changed strength applies from the next session on.
        strengthConfig = DispatchHolder.getInstance(getApplicationContext()).getAppStrength(targetPackage, true);
        minIntervalMs = strengthConfig.minIntervalMs;
        requiredClicks = strengthConfig.requiredClicks;
        // The tap count and the last-tap time both restart at zero for each session.
        sessionCount = 0;
        startTime = 0;

        declineButton.setText("我不想打开" + appName);
        continueButton.setText("继续打开 " + appName);
        hintText.setText(limitReached ? "今日" + appName + "已超出使用上限" : "先看看今天的计划");
        // As on the other overlays, the exclude line shows only when there is a window to exclude.
        String foreground = PackageWhitelist.getForegroundPackage();
        actionText.setVisibility(foreground != null && !foreground.isEmpty() ? View.VISIBLE : View.GONE);

        Context ctx = getApplicationContext();
        // Database and usage queries stay off the main thread; the worker uses the application
        // context captured above.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadPlans(ctx);
                loadUsage(ctx);
                uploadIfNewDay(ctx);
            }
        });

        // Removing first means a new session never leaves two timeouts queued.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 25000L);
        return START_NOT_STICKY;
    }

    /**
     * Today's top plans and the done/total counts; DispatchTask 24 draws them on the main thread.
     */
    public final void loadPlans(Context ctx) {
        DailyPlanDao dao = AppDatabase.getInstance(ctx).dailyPlanDao();
        // The yyyyMMdd int of the current date in DateUtils.systemZone, the same day key that
        // daily_plan.planDay holds.
        int today = DateUtils.toDateInt(LocalDate.now(DateUtils.systemZone));
        DailyPlanOverlayData data = new DailyPlanOverlayData();
        data.plans = dao.getTopPlans(today);
        DailyPlanSummary summary = dao.getPlanSummary(today);
        // Without a summary row, total and completed keep DailyPlanOverlayData's defaults.
        if (summary != null) {
            data.total = summary.total;
            data.completed = summary.completed;
        }
        handler.post(new DispatchTask(this, data, 24));
    }

    /**
     * Today's usage and cancels of the target; OverlayUsageUpdater shows them on the main thread.
     */
    public final void loadUsage(Context ctx) {
        // Integer division floors the value: 119999 ms gives 1 minute.
        int usageMinutes = (int) (GuardAppUtils.getUsageMillisToday(ctx, targetPackage) / 60000L);
        // Offsets 0 and 1 give the starts of today and tomorrow, which bound the stats query to
        // today.
        long dayStart = GuardAppUtils.dayStartMillisOffset(0);
        long dayEnd = GuardAppUtils.dayStartMillisOffset(1);
        InterceptStats stats = AppDatabase.getInstance(ctx).interceptEventDao().queryInterceptStats(dayStart, dayEnd, targetPackage);
        handler.post(new OverlayUsageUpdater(this, usageMinutes, stats.cancelCount));
    }

    /**
     * The daily upload of intercept events, once per yyyyMMdd date, as the other overlays do.
     */
    public final void uploadIfNewDay(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The stored date is written only after the upload returns without throwing, so a failed
        // upload is tried again on the next overlay; an empty stored value makes the first run
        // upload.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (!today.equals(prefs.getString("last_upload_date", ""))) {
            try {
                UserSession.uploadInterceptedData(ctx);
                prefs.edit().putString("last_upload_date", today).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reason dialog's continue button: the dialog goes away, the card is back and the taps
     * count again from zero.
     */
    public final void onContinueClicked() {
        // The dialog's timer is dropped first, so it cannot fire after the card is back.
        if (countdownTimer != null) {
            countdownTimer.reset();
            countdownTimer = null;
        }
        sessionCount = 0;
        if (continueButton != null) continueButton.setText("继续打开 " + appName);
        if (cardLayer != null) cardLayer.setVisibility(View.VISIBLE);
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 25000L);
    }

    /**
     * Declined or timed out: the session is recorded as a cancel, the feedback card shows and
     * the service stops.
     */
    public final void dismissAndGoHome() {
        // The window goes first; removeOverlay also clears the pending timeout, so this method
        // cannot be reached a second time from it.
        removeOverlay();
        // clickCount holds today's usage in minutes, or -1 if loadUsage has not reported yet.
        GuardAppUtils.saveUsageRecord(getApplicationContext(), targetPackage, appName, 3, clickCount, 0, "");

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

        // The count includes this session: with 2 earlier cancels today, 3 is sent and
        // saved_minutes is the average duration times 3.
        int cancels = cancelCount + 1;
        Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackOverlayService.class);
        feedbackIntent.putExtra("app_name", appName);
        feedbackIntent.putExtra("cancel_count", cancels);
        feedbackIntent.putExtra("saved_minutes", UserSession.getAvgDurationMin() * cancels);
        startService(feedbackIntent);

        // Any allowance for the target is taken back; in accessibility mode the monitor service is
        // also told to clear this target.
        PackageWhitelist.revokeAllowance(getApplicationContext(), targetPackage);
        if ("accessibility".equals(GuardAppUtils.getGuardMode(getApplicationContext()))) {
            Intent clearIntent = new Intent(getApplicationContext(), AccessibilityMonitorService.class);
            clearIntent.setAction("ACTION_CLEAR_TARGET");
            clearIntent.putExtra("package_name", targetPackage);
            startService(clearIntent);
        }
        // stopSelf leads to onDestroy, which clears running so the next intercept can start.
        stopSelf();
    }

    public final void removeOverlay() {
        if (countdownTimer != null) {
            countdownTimer.reset();
            countdownTimer = null;
        }
        if (overlayView != null && windowManager != null) {
            try {
                // removeView throws IllegalArgumentException when the view is no longer attached;
                // that case is ignored so the teardown can go on.
                windowManager.removeView(overlayView);
            } catch (IllegalArgumentException ignored) {
            }
            overlayView = null;
        }
        // A null token removes every callback and message of this handler, including timeoutTask
        // and any DispatchTask or OverlayUsageUpdater still pending, so none of them touch views
        // after removal.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroy() {
        running = false;
        removeOverlay();
        if (executor != null) executor.shutdownNow();
        PackageWhitelist.lastPackage = null;
        super.onDestroy();
    }
}
