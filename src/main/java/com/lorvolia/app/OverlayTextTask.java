/*
 * Picks the title line for the pause overlay off the main thread, then posts it to the handler to
 * be shown.
 */
package com.lorvolia.app;

/**
 * Worked out on the pause overlay's executor: the line shown as the title, from whether today's
 * limit is reached and how many allowed minutes have run out, else a quote of QuoteManager.
 * PauseOverlayTask 1 shows it.
 */
public final class OverlayTextTask implements Runnable {
    public final PauseOverlayService service;
    public final boolean limitReached;
    public final int allowMinutes;

    public OverlayTextTask(PauseOverlayService service, boolean limitReached, int allowMinutes) {
        this.service = service;
        this.limitReached = limitReached;
        this.allowMinutes = allowMinutes;
    }

    @Override
    public final void run() {
        PauseOverlayService svc = this.service;
        // A null appName gives the limit message without a name rather than with the text "null".
        String name = svc.appName != null ? svc.appName : "";
        String text;
        // An allowance that ran out comes back with its minutes; without them, the daily limit.
        if (allowMinutes > 0) {
            text = "放行的 " + allowMinutes + " 分钟已用完";
        } else if (limitReached) {
            text = "今日" + name + "已超出使用上限，先停一停";
        } else {
            text = com.lorvolia.app.util.QuoteManager.nextQuote();
        }
        // titleLine is written before the post, so PauseOverlayTask 1 reads the new value when it
        // runs on the handler's thread.
        svc.titleLine = text;
        svc.handler.post(new PauseOverlayTask(svc, 1));
    }
}
