/*
 * Runnables posted by SchulteOverlayService, chosen by mode: hide the title hint, launch the
 * intercepted app and stop the service, give up, recompute today's usage figures, or upload
 * intercept data once per calendar day. Mode 3 reads usage time and intercept stats for the
 * service's package and hands the results to UsageUpdateTask through the service handler.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.GuardAppUtils;

import app.core.InterceptStats;

/**
 * SchulteOverlayService 使用的 Runnable。通过 int mode 切换不同行为。
 */
public final class OverlayTask implements Runnable {
    public final int mode;
    public final SchulteOverlayService service;

    public OverlayTask(SchulteOverlayService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // 隐藏提示文字
                service.titleText.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                // 启动目标应用并停止服务
                SchulteOverlayService svc = service;
                try {
                    android.content.pm.PackageManager pm = svc.getPackageManager();
                    android.content.Intent intent = pm.getLaunchIntentForPackage(svc.packageName);
                    // A package with no launch intent starts nothing, but the service is still
                    // stopped.
                    if (intent != null) {
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        svc.startActivity(intent);
                    }
                } catch (Exception ignored) {}
                // Runs even when the launch throws, so mode 1 always ends the service.
                svc.stopSelf();
                break;
            }
            case 2: {
                SchulteOverlayService svc = service;
                svc.giveUp();
                break;
            }
            case 3: {
                // 查询今日使用情况并刷新界面
                try {
                    SchulteOverlayService svc = service;
                    AppDatabase db = AppDatabase.getInstance(svc.getApplicationContext());

                    // Milliseconds are divided by 60000 and truncated; for example, 150000 ms
                    // gives 2 minutes.
                    int usageMinutes = (int) (GuardAppUtils.getUsageMillisToday(
                            svc.getApplicationContext(), svc.packageName) / 60000);

                    // Offsets 0 and 1 give the start of today and of tomorrow, so the stats query
                    // covers just the current day.
                    long dayStart = GuardAppUtils.dayStartMillisOffset(0);
                    long dayEnd = GuardAppUtils.dayStartMillisOffset(1);

                    InterceptStats usage = db.interceptEventDao()
                            .queryInterceptStats(dayStart, dayEnd, svc.packageName);

                    int triggers = usage.triggerCount;
                    // Estimated minutes saved is cancellations times the average duration; for
                    // example, 3 cancels with an average of 15 gives 45.
                    int saved = usage.cancelCount * UserSession.getAvgDurationMin();

                    // The figures are applied by UsageUpdateTask mode 1, run through the service's
                    // handler.
                    svc.handler.post(new com.lorvolia.app.UsageUpdateTask(svc, usageMinutes, triggers, saved, usage.cancelCount, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                // 日期变更时上传数据
                SchulteOverlayService svc = service;
                android.content.SharedPreferences prefs =
                        svc.getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE);
                // The date string is compared as text with the stored one, so one upload happens
                // per day in this format.
                String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault())
                        .format(new java.util.Date());
                // The empty default means the first run on a device always uploads.
                String lastUpload = prefs.getString("last_upload_date", "");
                if (!today.equals(lastUpload)) {
                    try {
                        UserSession.uploadInterceptedData(svc.getApplicationContext());
                        // The date is stored only after the upload returns without an exception,
                        // so a failed upload is tried again on the next run that day.
                        prefs.edit().putString("last_upload_date", today).apply();
                    } catch (Exception e) { e.printStackTrace(); }
                }
                break;
            }
        }
    }
}
