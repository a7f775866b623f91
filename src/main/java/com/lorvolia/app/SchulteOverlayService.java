/*
 * A started service that, on its first start while no overlay is up, sends the user to the home
 * screen. It then adds a full-screen window over other apps holding a shuffled Schulte number
 * grid, 3x3 for SCHULTE_SIMPLE and 5x5 otherwise, plus keep-blocked and continue buttons set up
 * from the package's strength config. The static running flag blocks a second overlay until
 * onDestroy clears it. A 25-second timeoutTask on the main-thread handler is armed when the
 * overlay appears and re-armed by onContinueClicked. removeOverlay cancels any pending task,
 * detaches the view and clears all handler callbacks.
 */
package com.lorvolia.app;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.model.ThemeType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Overlay service for a Schulte grid: a full-screen grid where numbers are
 * tapped in ascending order. Giving up records the event, returns to the
 * home screen and shows a feedback overlay.
 */
public class SchulteOverlayService extends Service {

    /**
     * How long the overlay waits before timeoutTask runs, counted from the last time it was armed.
     */
    private static final long OVERLAY_TIMEOUT_MS = 25_000L;
    
    // Fields
    public WindowManager windowManager;
    public WindowManager.LayoutParams overlayParams;
    public String packageName;
    public String appName;
    public View rootView;
    public FrameLayout resultPanel;
    public FrameLayout gridContainer;
    public TextView titleText;
    public TextView timeText;
    public TextView statusText;
    public TextView nextTargetText;
    public TextView cancelCountText;
    public TextView savedText;
    public TextView hintLabelText;
    public TextView hintText;
    public Button keepBlockedButton;
    public Button continueButton;
    public GridLayout gridLayout;
    /**
     * Copied from the package's strength config when the overlay is built.
     */
    public int minIntervalMs;
    public int requiredClicks;
    public Handler handler;
    public AppStrengthConfig config;
    /**
     * Starts at -1 and is passed as the duration to saveUsageRecord when giving up.
     */
    public int usageDurationMinutes = -1;
    /**
     * Used as cancelCount + 1 in the feedback extras, so the current give-up is counted.
     */
    public int cancelCount = 0;
    /**
     * The next number to tap in the grid; it is reset to 1 whenever a grid is built.
     */
    public int stepIndex = 1;
    /**
     * onContinueClicked resets this to 0 so counting starts over.
     */
    public int tapCount = 0;
    public long lastTapTime = 0L;
    public ThemeType theme;
    /**
     * removeOverlay cancels this task and onContinueClicked resets it; either way the field is
     * then cleared.
     */
    public app.webpay.UploadHelper pendingTask;
    public final OverlayTask timeoutTask = new OverlayTask(this, 2);
    /**
     * Shared by all instances of the service: onStartCommand ignores starts while it is true, and
     * onDestroy clears it.
     */
    public static volatile boolean running = false;

    public final int getGridSize() {
        // 3 for SCHULTE_SIMPLE and 5 for any other theme, so the grid holds 9 or 25 numbers.
        return this.theme == ThemeType.SCHULTE_SIMPLE ? 3 : 5;
    }

    public final void removeOverlay() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        if (windowManager != null && rootView != null) {
            // An IllegalArgumentException from a view that is no longer attached is ignored;
            // rootView is then nulled, so a second call, as giveUp followed by onDestroy makes,
            // skips this block.
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException ignored) {
            }
            rootView = null;
        }
        if (handler != null) {
            // A null token removes every pending callback and message, timeoutTask included.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void giveUp() {
        // The overlay comes down before the record is saved and the home screen is launched.
        removeOverlay();
        String reason = "";
        com.lorvolia.app.util.GuardAppUtils.saveUsageRecord(getApplicationContext(), packageName, appName, 3, usageDurationMinutes, 0, reason);
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackOverlayService.class);
        feedbackIntent.putExtra("app_name", appName);
        // Both extras count this give-up: with cancelCount 2 and an average of 10 minutes, the
        // feedback gets 3 cancels and 30 saved minutes.
        feedbackIntent.putExtra("cancel_count", cancelCount + 1);
        int cancels = cancelCount + 1;
        int avgDur = UserSession.getAvgDurationMin();
        feedbackIntent.putExtra("saved_minutes", avgDur * cancels);
        startService(feedbackIntent);
        com.lorvolia.app.util.PackageWhitelist.revokeAllowance(getApplicationContext(), packageName);
        // Only in accessibility guard mode is the monitor service told to clear this package as
        // its target.
        if ("accessibility".equals(com.lorvolia.app.util.GuardAppUtils.getGuardMode(getApplicationContext()))) {
            Intent pauseIntent = new Intent(getApplicationContext(), AccessibilityMonitorService.class);
            pauseIntent.setAction("ACTION_CLEAR_TARGET");
            pauseIntent.putExtra("package_name", packageName);
            startService(pauseIntent);
        }
        // stopSelf leads to onDestroy, which clears running and lastPackage.
        stopSelf();
    }

    /**
     * The reason dialog's continue button: the dialog goes away and the overlay is back at its
     * start, so the taps on "继续打开" count again from zero.
     */
    public final void onContinueClicked() {
        if (pendingTask != null) {
            pendingTask.reset();
            pendingTask = null;
        }
        tapCount = 0;
        if (continueButton != null) {
            continueButton.setText("继续打开 " + appName);
        }
        if (resultPanel != null) {
            resultPanel.setVisibility(View.VISIBLE);
        }
        // Removing first leaves a single pending timeout, and the 25 s countdown restarts from
        // now.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, OVERLAY_TIMEOUT_MS);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The handler runs on the main looper, so timeoutTask and other posted work run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onDestroy() {
        running = false;
        removeOverlay();
        // lastPackage is cleared whenever the service is destroyed, whether after a give-up or a
        // failed add.
        com.lorvolia.app.util.PackageWhitelist.lastPackage = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an overlay that is already running, makes this call do nothing but
        // return.
        if (intent != null && !running) {
            running = true;

            // 回到桌面
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);

            packageName = intent.getStringExtra("package_name");
            appName = intent.getStringExtra("app_name");
            windowManager = (WindowManager) getSystemService("window");
            if (windowManager != null) {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                // The height uses the longer screen side, so the window covers the screen in
                // either orientation; a 1080x2400 display gives 2400.
                int h = Math.max(dm.heightPixels, dm.widthPixels);
                // Width -1 is MATCH_PARENT, and type 2038 is TYPE_APPLICATION_OVERLAY, which draws
                // over other apps.
                overlayParams = new WindowManager.LayoutParams(-1, h, 2038, 776, -3);
                overlayParams.gravity = 8388659;
            }
            rootView = LayoutInflater.from(this).inflate(2131427378, null);
            if (rootView != null) {
                rootView.setSystemUiVisibility(1280);
                if (Build.VERSION.SDK_INT >= 30) {
                    // From API 30 the root view gets a listener that consumes window insets.
                    rootView.setOnApplyWindowInsetsListener(new ConsumeInsetsListener(3));
                }
                try {
                    // If adding fails, the exception is logged and the service stops (onDestroy
                    // clears running), so a later start can show the overlay.
                    windowManager.addView(rootView, overlayParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            keepBlockedButton = (Button) rootView.findViewById(2131230871);
            continueButton = (Button) rootView.findViewById(2131230869);
            hintText = (TextView) rootView.findViewById(2131231566);
            titleText = (TextView) rootView.findViewById(2131231589);
            gridLayout = (GridLayout) rootView.findViewById(2131231352);
            nextTargetText = (TextView) rootView.findViewById(2131231572);
            statusText = (TextView) rootView.findViewById(2131231599);
            timeText = (TextView) rootView.findViewById(2131231573);
            cancelCountText = (TextView) rootView.findViewById(2131231590);
            savedText = (TextView) rootView.findViewById(2131231602);
            hintLabelText = (TextView) rootView.findViewById(2131231601);
            gridContainer = (FrameLayout) rootView.findViewById(2131231340);
            resultPanel = (FrameLayout) rootView.findViewById(2131231401);
            // The package's strength settings choose the grid theme and supply minIntervalMs and
            // requiredClicks.
            config = com.lorvolia.app.util.DispatchHolder.getInstance(getApplicationContext()).getAppStrength(packageName, true);
            theme = ThemeType.from(config.theme);
            minIntervalMs = config.minIntervalMs;
            requiredClicks = config.requiredClicks;
            if (keepBlockedButton != null) {
                keepBlockedButton.setText("我不想打开" + appName);
                // Each control gets a SchulteOverlayClickListener with its own kind: 0 for
                // keep-blocked, 1 for continue and 2 for the hint.
                keepBlockedButton.setOnClickListener(new SchulteOverlayClickListener(this, 0));
            }
            if (continueButton != null) {
                continueButton.setText("继续打开 " + appName);
                continueButton.setOnClickListener(new SchulteOverlayClickListener(this, 1));
            }
            if (hintText != null) {
                hintText.setOnClickListener(new SchulteOverlayClickListener(this, 2));
            }
            View container = gridContainer;
            if (container != null) {
                container.setBackground(com.lorvolia.app.util.AppStateHelper.overlayBackground);
            }
            if (gridLayout != null) {
                gridLayout.removeAllViews();
                int size = getGridSize();
                gridLayout.setColumnCount(size);
                gridLayout.setRowCount(size);
                ArrayList<Integer> numberSequence = new ArrayList<>();
                int max = getGridSize();
                // Numbers 1 to size squared are shuffled, so each value appears exactly once, in a
                // random cell.
                for (int i = 1; i <= max * max; i++) {
                    numberSequence.add(i);
                }
                Collections.shuffle(numberSequence);
                DisplayMetrics dm2 = getResources().getDisplayMetrics();
                int screenWidth = dm2.widthPixels;
                float density = dm2.density;
                int paddingPx = (int) (24.0f * density);
                int marginPx = (int) (6.0f * density);
                // Example: a screen 1080 px wide at density 3 gives 72 px padding and 18 px
                // margin, so a 5x5 grid has 1080 - 144 - 180 = 756 px, or 151 px per cell.
                int availableWidth = (screenWidth - paddingPx * 2) - (marginPx * 2 * getGridSize());
                int itemSize = availableWidth / getGridSize();
                if (getGridSize() == 3) {
                    // A 3x3 grid is capped at 72 dp per cell; at 1080 px and density 3, 828 / 3 =
                    // 276 px becomes 216 px.
                    itemSize = Math.min(itemSize, (int) (72.0f * dm2.density));
                }
                for (final int num : numberSequence) {
                    TextView cell = new TextView(this);
                    cell.setText(String.valueOf(num));
                    cell.setGravity(17);
                    cell.setTextSize(getGridSize() == 3 ? 22.0f : 18.0f);
                    cell.setBackgroundResource(2131165338);
                    cell.setTextColor(-13421773);
                    cell.setTag(Integer.valueOf(num));

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.height = itemSize;
                    params.width = itemSize;
                    // Cell margins are 8 dp for 3x3 and 6 dp for 5x5; the 5x5 value matches the 6
                    // dp used in the width calculation.
                    int margin = (int) ((getGridSize() == 3 ? 8 : 6) * getResources().getDisplayMetrics().density);
                    params.setMargins(margin, margin, margin, margin);
                    cell.setLayoutParams(params);
                    cell.setOnClickListener(new app.image.ActionClickListener(this, cell, 10));
                    gridLayout.addView(cell);
                }
                // stepIndex restarts at 1, matching the first target text.
                stepIndex = 1;
                nextTargetText.setText("下一个：1");
                View gl = gridLayout;
                if (gl != null) {
                    // The grid fades in and grows from 90 % scale over 350 ms.
                    gl.setAlpha(0.0f);
                    gridLayout.setScaleX(0.9f);
                    gridLayout.setScaleY(0.9f);
                    gridLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(350L).setInterpolator(new DecelerateInterpolator()).start();
                }
            }
            // Two OverlayTask jobs run off the main thread: kind 3 on the IO executor and kind 4
            // on the background executor.
            com.lorvolia.app.util.BackgroundExecutors.ioExecutor.execute(new OverlayTask(this, 3));
            com.lorvolia.app.util.BackgroundExecutors.bgExecutor.execute(new OverlayTask(this, 4));
            String fgPkg = com.lorvolia.app.util.PackageWhitelist.getForegroundPackage();
            // The hint view is shown only when a foreground package is known.
            if (fgPkg != null && !fgPkg.isEmpty()) {
                hintText.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(timeoutTask);
            // The first timeout is armed only after the overlay is fully built.
            handler.postDelayed(timeoutTask, OVERLAY_TIMEOUT_MS);
        }
        // 2 is START_NOT_STICKY, so the system does not restart the service with a null intent
        // after killing it.
        return 2;
    }
}
