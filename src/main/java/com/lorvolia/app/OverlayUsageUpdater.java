/*
 * Pushes freshly computed minute values into the overlay service and rewrites its detail line as
 * the time left or the time over the daily limit, in one of four colour bands. Both values are
 * stored on the service even when there is no detail view or no positive limit, and in that case
 * the text stays as it was.
 */
package com.lorvolia.app;

import android.graphics.Color;

import com.lorvolia.app.util.DateUtils;

public final class OverlayUsageUpdater implements Runnable {
    public final PlanOverlayService service;
    public final int usedMinutes;
    public final int totalMinutes;

    public OverlayUsageUpdater(PlanOverlayService planOverlayService, int n, int n2) {
        this.service = planOverlayService;
        this.usedMinutes = n;
        this.totalMinutes = n2;
    }

    @Override
    public void run() {
        PlanOverlayService planOverlayService = this.service;
        planOverlayService.clickCount = this.usedMinutes;
        planOverlayService.cancelCount = this.totalMinutes;
        int limit;
        if (planOverlayService.detailText != null && (limit = planOverlayService.strengthConfig.usageLimitMinutes) > 0) {
            // A negative value means under the limit: used 90 with limit 120 gives -30, shown as
            // 30 remaining; used 150 gives 30, which is still the first overrun band because the
            // bounds are inclusive.
            int over = this.usedMinutes - limit;
            String limitText = "上限 " + DateUtils.formatMinutes(limit);
            String text;
            String color;
            if (over < 0) {
                text = "今日剩余时长 " + DateUtils.formatMinutes(-over) + "\uff08" + limitText + "\uff09";
                color = "#FFFFFF";
            } else if (over <= 30) {
                text = "已超出 " + DateUtils.formatMinutes(over) + "\uff08" + limitText + "\uff09";
                color = "#FFE082";
            } else if (over <= 120) {
                text = "明显超出 " + DateUtils.formatMinutes(over) + "\uff08" + limitText + "\uff09";
                color = "#FFAB91";
            } else {
                text = "严重超出 " + DateUtils.formatMinutes(over) + "\uff08" + limitText + "\uff09";
                color = "#FF80AB";
            }
            this.service.detailText.setText(text);
            this.service.detailText.setTextColor(Color.parseColor(color));
        }
    }
}
