/*
 * Runs as a foreground service with a low-importance, ongoing notification and owns a private
 * HandlerThread. A GuardTaskRunnable with index 0 is posted to that thread one second after the
 * service is created, or after it is started if no task exists yet. On every start and on destroy
 * it re-arms a two-minute watchdog alarm aimed at WatchdogReceiver, but only when the "watchdog"
 * preferences have it enabled in "accessibility" mode. The lifecycle methods share guardTask,
 * handler and handlerThread, and a null guardTask check keeps the task from being posted twice.
 */
package com.lorvolia.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * 守护前台服务：显示常驻通知并延时执行守护任务，
 * 无障碍模式下安排看门狗闹钟。
 */
public class AccessibilityGuardService extends Service {

    /**
     * The same id is used both to create the channel and to build the notification, so the two
     * must stay equal.
     */
    private static final String CHANNEL_ID = "easychange_guard_channel";
    private static final int NOTIFICATION_ID = 1001;

    public GuardTaskRunnable guardTask;
    public HandlerThread handlerThread;
    public Handler handler;
    public volatile boolean running = false;

    /**
     * This does nothing once a thread exists, so the handler is only ever created together with
     * its thread; onDestroy nulls both so a later call can rebuild them.
     */
    public final void startHandlerThread() {
        if (handlerThread != null) return;
        handlerThread = new HandlerThread("GuardServiceThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        startHandlerThread();

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, "守护服务", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle("轻变计划");
        builder.setContentText("正在守护中");
        Notification notification = builder.build();
        int iconResId = R.drawable.ic_notification;
        // The icon is set on the built Notification object itself rather than through the builder.
        notification.icon = iconResId;
        int flags = notification.flags;
        // Bit 2 is Notification.FLAG_ONGOING_EVENT, which keeps the guard notification from being
        // swiped away.
        notification.flags = flags | 2;
        // The service is promoted to the foreground before any guard work is scheduled.
        startForeground(NOTIFICATION_ID, notification);

        // Whichever of onCreate or onStartCommand runs first posts the task; the other sees
        // guardTask set and skips it.
        if (guardTask == null) {
            guardTask = new GuardTaskRunnable(this, 0);
            if (handler != null) {
                handler.postDelayed(guardTask, 1000);
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (handler == null) {
            startHandlerThread();
        }
        // Normally onCreate has already posted the task, so this branch posts only after guardTask
        // has been cleared.
        GuardTaskRunnable task = guardTask;
        if (task == null) {
            if (task == null) {
                guardTask = new GuardTaskRunnable(this, 0);
                if (handler != null) {
                    handler.postDelayed(guardTask, 1000);
                }
            }
        }
        scheduleWatchdog();
        // START_STICKY asks the system to recreate the service after it kills it, which runs
        // onCreate and this method again.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The watchdog is re-armed even while tearing down, so the alarm outlives the stopped
        // service.
        scheduleWatchdog();
        Handler h = handler;
        if (h != null) {
            GuardTaskRunnable task = guardTask;
            if (task != null) {
                // The pending task is removed before the references are dropped so it cannot run
                // on a thread that is quitting.
                h.removeCallbacks(task);
            }
        }
        guardTask = null;
        handler = null;
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish but drops any still delayed
            // into the future.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    public final void scheduleWatchdog() {
        SharedPreferences prefs = getSharedPreferences("watchdog", MODE_PRIVATE);
        // With the defaults (enabled true, mode empty), no alarm is set until mode is explicitly
        // "accessibility".
        boolean enabled = prefs.getBoolean("enabled", true);
        String mode = prefs.getString("mode", "");
        if (enabled && "accessibility".equals(mode)) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and the same target Intent give the same PendingIntent each time, so
            // the cancel below removes the previous alarm and at most one stays pending.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    this, 0, new Intent(this, WatchdogReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(alarmIntent);
            // Type 0 is RTC_WAKEUP: wall-clock time, firing 120000 ms (two minutes) from now, even
            // in Doze idle.
            alarmManager.setAndAllowWhileIdle(0, System.currentTimeMillis() + 120000L, alarmIntent);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
