/*
 * Copies four counters from a background usage query into an overlay service's fields on the main
 * thread. Any kind other than 0 is treated as the Schulte overlay, whose labels are refreshed as
 * well.
 */
package com.lorvolia.app;

/**
 * Main-thread end of today's usage query for an overlay: kind 0 the pause overlay, kind 1 the
 * Schulte overlay. The usage minutes are also what the overlay records with its session.
 */
public final class UsageUpdateTask implements Runnable {
    public final Object service;
    public final int usageMinutes;
    public final int triggerCount;
    public final int savedMinutes;
    public final int cancelCount;
    public final int kind;

    public UsageUpdateTask(Object service, int usageMinutes, int triggerCount, int savedMinutes, int cancelCount, int kind) {
        this.service = service;
        this.usageMinutes = usageMinutes;
        this.triggerCount = triggerCount;
        this.savedMinutes = savedMinutes;
        this.cancelCount = cancelCount;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PauseOverlayService svc = (PauseOverlayService) service;
                // The pause overlay keeps the same minutes in two fields.
                svc.usageMinutes = usageMinutes;
                svc.usageDurationMinutes = usageMinutes;
                svc.triggerCount = triggerCount;
                svc.savedMinutes = savedMinutes;
                svc.cancelCount = cancelCount;
                return;
            }
            default: {
                SchulteOverlayService svc = (SchulteOverlayService) service;
                svc.usageDurationMinutes = usageMinutes;
                svc.cancelCount = cancelCount;
                // A label that is null is skipped, while the fields above are set either way;
                // minutes show as, for example, 12m, and the trigger and cancel counts as plain
                // numbers.
                if (svc.timeText != null) svc.timeText.setText(usageMinutes + "m");
                if (svc.statusText != null) svc.statusText.setText(String.valueOf(triggerCount));
                if (svc.cancelCountText != null) svc.cancelCountText.setText(String.valueOf(cancelCount));
                if (svc.savedText != null) svc.savedText.setText(savedMinutes + "m");
                return;
            }
        }
    }
}
