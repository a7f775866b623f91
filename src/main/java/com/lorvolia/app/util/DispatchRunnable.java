/*
 * Carries two untyped arguments and, by kind, runs one small callback action: handing a drawable
 * to an IconCallback, starting an avatar upload, finishing guardian sync, unlock and unbind flows
 * with toasts, filling the behavior report screen, opening FloatingGuideActivity, or running a
 * Room transaction step. The caller must pass first and second of the types the chosen case casts
 * to, or run throws ClassCastException. Cases that show toasts or update views need a thread with
 * a Looper, normally the main thread.
 */
package com.lorvolia.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvolia.app.ApiClient;
import com.lorvolia.app.BehaviorReportActivity;
import com.lorvolia.app.BehaviorReportPresenter;
import com.lorvolia.app.FloatingGuideActivity;
import com.lorvolia.app.GuardianSettingsActivity;
import com.lorvolia.app.GuardianUnlockActivity;
import com.lorvolia.app.GuardianUnlockCallback;
import com.lorvolia.app.ProUpgradeActivity;
import com.lorvolia.app.ProUpgradeCallback;
import com.lorvolia.app.ProfileRequestCallback;
import com.lorvolia.app.R;
import com.lorvolia.app.UnbindResultHandler;
import com.lorvolia.app.model.ApiResponse;
import com.lorvolia.app.model.BehaviorReportData;

import java.io.File;

/**
 * 携带两个参数、按 kind 分派执行的 Runnable。
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the case in run; any value outside 0 to 12 reaches the Room branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Drawable d = (Drawable) first;
                IconCallback target = (IconCallback) second;
                // Each target gets its own mutable copy; a null drawable is passed on as null.
                Drawable mutableCopy = d != null ? DrawableCache.mutableCopy(d) : null;
                target.applyDrawable(mutableCopy);
                break;
            case 1:
                // The upload request is built from the holder's activity, key, cache file, view
                // and callback plus the file passed as second, then a GET for an upload token is
                // queued with a DispatchHolder carrying that request.
                AvatarUploadTask holder = (AvatarUploadTask) first;
                Activity act = holder.activity;
                ProfileRequestCallback prof = holder.callback;
                File cropped = holder.cacheFile;
                File file = (File) second;
                String key = holder.key;
                ImageView v = holder.imageView;
                model.AvatarUploadRequest req = new model.AvatarUploadRequest(file, act, key, cropped, v, prof);
                ApiClient.enqueueGet("https://www.service.example/api/v2/qiniu/token", new DispatchHolder(req, act, 25));
                break;
            case 2:
                sync.SyncResultHolder sr = (sync.SyncResultHolder) first;
                // showToast marks a manual sync: only then is the loading dialog dismissed and
                // second shown as a toast; the screen is refreshed either way.
                boolean enabled = sr.showToast;
                GuardianSettingsActivity gsa = sr.activity;
                if (enabled) {
                    GuardAppUtils.dismissLoading();
                    Toast.makeText(gsa, (String) second, Toast.LENGTH_SHORT).show();
                }
                gsa.refreshState();
                break;
            case 3:
                GuardianUnlockCallback gc = (GuardianUnlockCallback) first;
                GuardianUnlockActivity activity = gc.activity;
                activity.setLoading(null, false);
                String errorMsg = (String) second;
                // Errors mentioning expiry (过期), absence (不存在) or prior use (已使用) also clear the
                // pending request before the message is shown; a null message skips that check.
                if (errorMsg != null && (errorMsg.contains("过期") || errorMsg.contains("不存在") || errorMsg.contains("已使用"))) {
                    activity.clearRequest();
                }
                activity.showError(errorMsg);
                break;
            case 4:
                GuardianUnlockCallback gc2 = (GuardianUnlockCallback) first;
                GuardianUnlockActivity activity2 = gc2.activity;
                // Same as kind 3 but the request is never cleared.
                activity2.setLoading(null, false);
                activity2.showError((String) second);
                break;
            case 5:
                UnbindResultHandler urh = (UnbindResultHandler) first;
                String msg = (String) second;
                // Every step value does the same thing: dismiss the loading dialog and toast msg.
                switch (urh.step) {
                    case 1:
                        GuardAppUtils.dismissLoading();
                        Toast.makeText(urh.activity, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        GuardAppUtils.dismissLoading();
                        Toast.makeText(urh.activity, msg, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        GuardAppUtils.dismissLoading();
                        Toast.makeText(urh.activity, msg, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 6:
                BehaviorReportPresenter presenter = (BehaviorReportPresenter) first;
                String error = (String) second;
                presenter.showLoadError(error);
                break;
            case 7:
                // The response's data must be BehaviorReportData; null data leaves the screen
                // untouched, and non-null data must carry max_usage and max_trigger.
                Object responseData = ((ApiResponse) second).data;
                BehaviorReportPresenter enclosingPresenter = (BehaviorReportPresenter) first;
                BehaviorReportData behaviorReportData = (BehaviorReportData) responseData;
                if (behaviorReportData != null) {
                    BehaviorReportActivity activity3 = enclosingPresenter.activity;
                    int peakHour = behaviorReportData.max_usage.hour;
                    int peakDuration = behaviorReportData.max_usage.total_minutes;
                    // Both daily breakdown lists are kept on activity fields, and those fields are
                    // what renderBreakdown reads below.
                    activity3.breakdownItems = behaviorReportData.max_usage.daily_breakdown;
                    int habitHour = behaviorReportData.max_trigger.hour;
                    int habitCount = behaviorReportData.max_trigger.trigger_count;
                    activity3.topSlots = behaviorReportData.max_trigger.daily_breakdown;
                    android.widget.TextView tvPeak = activity3.findViewById(R.id.tv_peak_hour);
                    android.widget.TextView tvFrequency = activity3.findViewById(R.id.tv_frequency_hour);
                    android.widget.LinearLayout containerPeak = activity3.findViewById(R.id.usage_breakdown_container);
                    android.widget.LinearLayout containerFreq = activity3.findViewById(R.id.trigger_breakdown_container);
                    // A zero total means no usage peak, shown as a fixed message instead.
                    if (peakDuration > 0) {
                        java.util.Locale loc = java.util.Locale.getDefault();
                        // The end hour wraps with % 24, so peakHour 23 with 45 minutes reads 23:00
                        // - 00:00 with 累计 45 分钟.
                        Object[] peakArgs = new Object[]{peakHour, (peakHour + 1) % 24, peakDuration};
                        String peakText = String.format(loc, "%02d:00 - %02d:00 刷得最久，累计 %d 分钟", peakArgs);
                        tvPeak.setText(peakText);
                    } else {
                        tvPeak.setText("暂未检测到明显的使用高峰");
                    }
                    if (habitCount > 0) {
                        java.util.Locale loc = java.util.Locale.getDefault();
                        // Same layout for the trigger count, e.g. hour 7 with 12 triggers gives
                        // 07:00 - 08:00 with 累计 12 次.
                        Object[] habitArgs = new Object[]{habitHour, (habitHour + 1) % 24, habitCount};
                        String habitText = String.format(loc, "%02d:00 - %02d:00 次数最多，累计 %d 次", habitArgs);
                        tvFrequency.setText(habitText);
                    } else {
                        tvFrequency.setText("暂未检测到习惯触发时段");
                    }
                    // The usage breakdown is labeled in minutes (分钟) and the trigger breakdown in
                    // counts (次).
                    BehaviorReportActivity.renderBreakdown(activity3, activity3.breakdownItems, containerPeak, "分钟");
                    BehaviorReportActivity.renderBreakdown(activity3, activity3.topSlots, containerFreq, "次");

                }
            break;
            case 8:
                // Only the HTTP status code is reported, e.g. a 500 response gives 请求失败，错误码：500.
                String errMsg = "请求失败，错误码：" + ((okhttp3.Response) second).code();
                ((BehaviorReportPresenter) first).showLoadError(errMsg);
                break;
            case 9:
                ProUpgradeCallback puc = (ProUpgradeCallback) first;
                ProUpgradeActivity act1 = puc.activity;
                Toast.makeText(act1, (String) second, Toast.LENGTH_SHORT).show();
                // Shows the message, then moves the activity to state 7.
                act1.applyState(7);
                break;
            case 10:
                Context ctx = (Context) first;
                Intent guideIntent = new Intent(ctx, FloatingGuideActivity.class);
                guideIntent.putExtra("extra_hint", (String) second);
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service, start the
                // guide.
                guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(guideIntent);
                break;
            case 11:
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) first;
                // No toast is shown unless the fragment is added.
                if (!fragment.isAdded()) {
                    return;
                }
                // requireContext throws when the fragment has no context, which is why the isAdded
                // check must come first.
                Toast.makeText(fragment.requireContext(), (String) second, Toast.LENGTH_SHORT).show();
                break;
            case 12:
                // Guardian status synced and saved: the loading dialog of a manual sync is
                // dismissed and the screen is redrawn from the saved state.
                sync.SyncResultHolder synced = (sync.SyncResultHolder) first;
                if (synced.showToast) {
                    GuardAppUtils.dismissLoading();
                }
                synced.activity.refreshState();
                break;
            default:
                // The finally block calls executor.scheduleNext() even when the callback throws; the exception
                // still propagates.
                androidx.room.TransactionExecutor executor = (androidx.room.TransactionExecutor) first;
                // second is the queued task; scheduleNext hands the executor's next queued task
                // on, so tasks run one after another.
                Runnable callback = (Runnable) second;
                try {
                    callback.run();
                    return;
                } finally {
                    executor.scheduleNext();
                }

        }
    }
}
