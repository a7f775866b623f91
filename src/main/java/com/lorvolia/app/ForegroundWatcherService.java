/*
 * Runs as a foreground service that polls usage events on a worker thread to learn which app is in
 * front, and starts one of several overlay services for a watched app. onCreate sets up the
 * HandlerThread and a screen on/off receiver. onStartCommand posts the notification once, then
 * starts the GuardTaskRunnable loop, which reschedules itself through schedulePoll. overlayPending
 * and pendingPackage form a one-at-a-time latch: launchOverlayFor sets the flag and
 * dismissPendingOverlay clears it. A watchdog alarm is re-armed on start, on destroy and on task
 * removal, but only while the "watchdog" preferences are enabled and set to polling.
 */
package com.lorvolia.app;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;

import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.model.ThemeType;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.PackageWhitelist;

public class ForegroundWatcherService extends Service {
    public ScreenStateReceiver screenReceiver;

    /**
     * Static so other components can check whether the watcher is alive without a reference to it.
     * Set in onCreate and cleared in onDestroy.
     */
    public static boolean running = false;

    public HandlerThread workerThread;
    public Handler workHandler;
    public GuardTaskRunnable pollTask;

    public boolean foregroundStarted = false;

    /**
     * Guards against posting a second poll loop when onStartCommand is called again.
     */
    public boolean pollingStarted = false;
    public String  pendingPackage = null;
    /**
     * Set just before an overlay service is started and cleared by dismissPendingOverlay. While it
     * is true, launchOverlayFor starts nothing.
     */
    public boolean overlayPending    = false;
    public boolean screenOn = true;
    public String senseMode = null;
    /** The app the last poll found in front; it stands while no newer resume is seen. */
    public String lastForeground = null;

    // Polling mode; mode 3 polls every 2 s, the others every 1 s
    public int pollState = 1;

    /**
     * senseMode is refreshed from preferences even when the method then returns without arming the
     * alarm.
     */
    public final void scheduleWatchdog() {
        SharedPreferences prefs = getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        boolean enabled    = prefs.getBoolean("enabled", true);
        String  guardType  = prefs.getString("mode", "");
        senseMode = prefs.getString("sense", "");
        // Defaults are enabled=true and mode="", so the alarm is armed only when mode is
        // explicitly "polling".
        if (!enabled || !"polling".equals(guardType)) return;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent  wdIntent = new Intent(this, WatchdogReceiver.class);
        // The same request code and intent give a matching PendingIntent each time. Cancelling it
        // first means at most one watchdog alarm is pending.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, wdIntent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        // setAndAllowWhileIdle lets the alarm fire in Doze, 60 s from now on the wall clock.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pi);
    }

    public static void schedulePoll(ForegroundWatcherService svc, GuardTaskRunnable task) {
        // pollState 3 gives 2000 ms and every other value 1000 ms. onStartCommand sets 2, so the
        // loop starts at one poll per second.
        long interval = svc.pollState == 3 ? 2000L : 1000L;
        svc.workHandler.postDelayed(task, interval);
    }

    public final void dismissPendingOverlay() {
        overlayPending = false;
        if (pendingPackage != null) {
            // Takes back the temporary allowance for the app whose overlay was pending, then
            // forgets that package.
            PackageWhitelist.revokeAllowance(this, pendingPackage);
            pendingPackage = null;
        }
    }

    public static String getForegroundPackage(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
        boolean screenOn = pm != null && pm.isInteractive();
        KeyguardManager km = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        boolean unlocked = km != null && !km.isKeyguardLocked();
        // A screen that is off or locked has no usable foreground app, so null is returned before
        // usage stats are queried.
        if (!screenOn || !unlocked) return null;
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(USAGE_STATS_SERVICE);
        // Only the last 5 seconds are searched. If no resume happened in that window, the result
        // is null.
        UsageEvents events = usm.queryEvents(now - 5000L, now);
        if (events == null) return null;
        UsageEvents.Event ev = new UsageEvents.Event();
        String last = null;
        long bestTime = 0L;
        while (events.hasNextEvent()) {
            events.getNextEvent(ev);
            // The latest ACTIVITY_RESUMED wins whatever the order the events arrive in. For
            // example, A at 100, B at 300 and A at 200 give B.
            if (ev.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED && ev.getTimeStamp() > bestTime) {
                bestTime = ev.getTimeStamp();
                last = ev.getPackageName();
            }
        }
        // On Meizu devices, system packages are not treated as the foreground app
        if (android.os.Build.BRAND.equalsIgnoreCase("meizu")) {
            // On these devices, a null result, the "android" package and any "com.meizu." package
            // all give null.
            if (last != null && !last.equals("android") && !last.startsWith("com.meizu.")) return last;
            return null;
        }
        return last;
    }

    public final void launchOverlayFor(String targetPkg, boolean isClosed, int savedMin) {
        final String appName = InterceptCache.getAppName(targetPkg);
        DispatchHolder cloud = DispatchHolder.getInstance(getApplicationContext());
        AppStrengthConfig cfg = cloud.getAppStrength(targetPkg, true);
        boolean inBusiness = cloud.isInBusinessHours(targetPkg);
        // Outside business hours, and only while no closed overlay is showing, the closed-app
        // screen is started instead. Outside hours with that screen already up, the normal overlay
        // path below runs.
        if (!(inBusiness || ClosedOverlayService.overlayShowing)) {
            Intent intent = new Intent(getApplicationContext(), ClosedOverlayService.class);
            intent.putExtra("package_name", targetPkg);
            intent.putExtra("app_name", appName);
            startService(intent);
            return;
        }
        // Only one blocking overlay at a time: if any of the three is running, or a launch is
        // still pending, this call does nothing.
        if (PauseOverlayService.running
                || SchulteOverlayService.running
                || PlanOverlayService.running
                || overlayPending) {
            return;
        }
        // Set before startService so a poll that arrives before the overlay service starts does
        // not launch it twice.
        overlayPending = true;
        Context ctx = getApplicationContext();
        ThemeType theme = ThemeType.from(cfg.theme);
        Intent intent;
        // The app's configured theme picks the overlay: either Schulte theme goes to
        // SchulteOverlayService, PLAN goes to PlanOverlayService, and anything else goes to
        // PauseOverlayService.
        switch (theme) {
            case SCHULTE:
            case SCHULTE_SIMPLE:
                intent = new Intent(ctx, SchulteOverlayService.class);
                break;
            case PLAN:
                intent = new Intent(ctx, PlanOverlayService.class);
                break;
            default:
                intent = new Intent(ctx, PauseOverlayService.class);
                break;
        }
        intent.putExtra("package_name", targetPkg);
        intent.putExtra("app_name", appName);
        intent.putExtra("limit_reached", isClosed);
        intent.putExtra("allow_minutes", savedMin);
        startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        running   = true;
        screenOn  = ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
        workerThread = new HandlerThread("ForegroundWatcherThread");
        workerThread.start();
        // Polling runs on this looper, so usage-event queries stay off the main thread.
        workHandler = new Handler(workerThread.getLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(1, this);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // The pending poll is removed first, so the loop stops rescheduling itself before the
        // thread quits.
        if (workHandler != null && pollTask != null) workHandler.removeCallbacks(pollTask);
        // quitSafely lets messages already due finish and drops delayed ones, such as a poll that
        // has not fired yet.
        if (workerThread != null) workerThread.quitSafely();
        if (screenReceiver != null) { unregisterReceiver(screenReceiver); screenReceiver = null; }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent rec = new Intent(this, WatchdogReceiver.class);
        am.cancel(PendingIntent.getBroadcast(this, 0, rec, PendingIntent.FLAG_IMMUTABLE));
        // Armed again only while the guard stays enabled in polling mode, so a guard the user
        // stopped stays stopped.
        scheduleWatchdog();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserSession.ensureAppListLoaded(getApplicationContext());
        AppLaunchHelper.preloadApps(getApplicationContext());

        // On Android 13 and later, without the notification permission the app's notification
        // settings page is opened. FLAG_ACTIVITY_NEW_TASK is required because a service has no
        // task to start an activity in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            Intent notifIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            notifIntent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
            notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(notifIntent);
        }

        // Guarded by a flag so repeated starts neither rebuild the channel nor re-post the
        // notification with id 1.
        if (!foregroundStarted) {
            String channelId = "easychange_foreground_service_v2";
            NotificationChannel channel = new NotificationChannel(
                    channelId, "守护服务", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("轻变计划 用于守护应用的前台服务");
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);

            androidx.core.app.NotificationCompat.Builder nb = new androidx.core.app.NotificationCompat.Builder(this, channelId);
            nb.setContentTitle("轻变计划");
            nb.setContentText("正在守护中");
            nb.setSmallIcon(R.drawable.ic_notification);
            nb.setCategory(androidx.core.app.NotificationCompat.CATEGORY_SERVICE);
            startForeground(1, nb.build());
            foregroundStarted = true;
        }

        if (!pollingStarted) {
            pollingStarted = true;
            // With the screen off the flag is reset, so a later onStartCommand can start the loop
            // instead of seeing it as already running.
            if (!screenOn) { pollingStarted = false; }
            else {
                UserSession.ensureAppListLoaded(getApplicationContext());
                AppLaunchHelper.preloadApps(getApplicationContext());
                pollState = 2;
                pollTask = new GuardTaskRunnable(this, 2);
                // The first poll runs one second after start; after that, GuardTaskRunnable is
                // expected to reschedule through schedulePoll.
                workHandler.postDelayed(pollTask, 1000L);
            }
        }

        scheduleWatchdog();
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // watchdog alarm is the fallback restart path.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app from recents re-arms the watchdog, so the guard can return if this
        // process is then killed.
        scheduleWatchdog();
    }

}
