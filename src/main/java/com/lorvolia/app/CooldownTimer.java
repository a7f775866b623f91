/*
 * Counts down a resend cooldown in one-second ticks and restores the send button when it ends; the
 * mode decides what the target is cast to. Modes 0 and 1 always run 60 seconds and write the whole
 * seconds left into the button text on each tick. Mode 2 runs for a length the caller gives and
 * passes each tick to GuardianUnlockActivity.updateCountdown. When mode 2 finishes, it deletes the
 * stored cooldown deadline, so a reopened unlock screen finds no cooldown to resume. Callers must
 * call start() themselves.
 */
package com.lorvolia.app;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;

import java.util.concurrent.ConcurrentHashMap;

// Mode 0 drives a plain TextView, 1 the e-mail binding screen, 2 the guardian unlock screen.
public final class CooldownTimer extends CountDownTimer {

    public final int mode;
    /**
     * The target must be the type its mode expects, or the casts in onTick and onFinish throw
     * ClassCastException.
     */
    public final android.view.KeyEvent.Callback target;

    public CooldownTimer(android.view.KeyEvent.Callback target, int mode) {
        // 60000 ms in total with a 1000 ms interval, so 60 ticks of one second.
        super(60000, 1000);
        this.mode = mode;
        this.target = target;
    }

    /**
     * Resumes a saved cooldown on the unlock screen; for example, a deadline 42000 ms away gives a
     * 42-second timer in mode 2.
     */
    public CooldownTimer(GuardianUnlockActivity activity, long millis) {
        super(millis, 1000);
        this.mode = 2;
        this.target = activity;
    }

    @Override
    public void onFinish() {
        android.view.KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0:
                android.widget.TextView tv = (android.widget.TextView) target;
                tv.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                tv.setEnabled(true);
                tv.setClickable(true);
                tv.setTextColor(Color.parseColor("#5479FF"));
                break;
            case 1:
                BindEmailActivity activity = (BindEmailActivity) target;
                activity.sendCodeText.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
                activity.sendCodeText.setClickable(true);
                activity.sendCodeText.setTextColor(Color.parseColor("#6E8BFF"));
                break;
            default:
                ConcurrentHashMap actions = GuardianUnlockActivity.pendingActions;
                GuardianUnlockActivity unlockActivity = (GuardianUnlockActivity) target;
                String key = unlockActivity.stateKey();
                // With this key gone, remainingCooldown returns 0, so setLoading and a later
                // onCreate treat the send button as free.
                unlockActivity.getSharedPreferences("guardian_unlock_state", Context.MODE_PRIVATE)
                        .edit()
                        .remove("cooldown_until_" + key)
                        .apply();
                // Clears the activity's reference so the activity no longer holds a timer that has
                // already finished.
                unlockActivity.cooldownTimer = null;
                unlockActivity.sendCodeButton.setEnabled(true);
                android.widget.TextView btn = unlockActivity.sendCodeButton;
                // A non-empty requestId means a code was already requested and picks the retry
                // label; otherwise the first-request label is used.
                String label = unlockActivity.requestId != null && !unlockActivity.requestId.isEmpty() ? "\u91cd\u65b0\u83b7\u53d6" : "\u83b7\u53d6\u76d1\u7763\u7801";
                btn.setText(label);
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        android.view.KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0:
                // Integer division rounds down, so 12400 ms shows 12.
                long seconds = millisUntilFinished / 1000;
                ((android.widget.TextView) target).setText("\u91cd\u65b0\u53d1\u9001(" + seconds + "s)");
                break;
            case 1:
                ((BindEmailActivity) target).sendCodeText.setText("\u91cd\u65b0\u53d1\u9001(" + (millisUntilFinished / 1000) + "s)");
                break;
            default:
                ConcurrentHashMap actions = GuardianUnlockActivity.pendingActions;
                ((GuardianUnlockActivity) target).updateCountdown(millisUntilFinished);
                break;
        }
    }
}
