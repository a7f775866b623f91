/*
 * Carries one of two tasks for ClosedOverlayService. Type 0 closes the overlay. Any other type
 * calls UserSession.uploadDaily at most once per calendar day and records the day under
 * last_upload_date in app_prefs.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DailyUploadRunnable implements Runnable {
    public final int type;
    public final ClosedOverlayService service;

    public DailyUploadRunnable(ClosedOverlayService closedOverlayService, int i) {
        this.type = i;
        this.service = closedOverlayService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                this.service.closeOverlay();
                return;
            default:
                {
                    Context context = this.service;
                    SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    // SimpleDateFormat uses the device's default time zone, so a new day, and with
                    // it a new upload, starts at local midnight.
                    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    // Upload at most once per day
                    if (!today.equals(sharedPreferences.getString("last_upload_date", ""))) {
                        try {
                            UserSession.uploadDaily(context.getApplicationContext());
                            // The date is stored only after uploadDaily returns normally, so an
                            // upload that throws is retried the next time this runs.
                            sharedPreferences.edit().putString("last_upload_date", today).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
        }
    }
}
