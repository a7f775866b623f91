/*
 * Bundles many small jobs into one Runnable: kind chooses the branch, and a, b and c are cast to
 * the types that branch expects, so a wrong kind or argument order fails with ClassCastException
 * at run time. Some branches run on background threads and hand work to the UI thread themselves.
 * Others must already be on the UI thread, because they show Toasts or change views.
 */
package com.lorvolia.app;

import com.lorvolia.app.util.IconCallback;
import app.core.EntityDeleteUpdateAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.image.TaggedImageTarget;
import app.shim.DispatchTask;


import com.alipay.sdk.app.PayTask;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.AvatarUploadTask;
import com.lorvolia.app.util.DispatchRunnable;
import com.lorvolia.app.util.DrawableCache;
import com.lorvolia.app.util.FadeOutController;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.KeyValuePair;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import tasks.RunnableTask;

/**
 * Posted task of the app; kind picks how a, b and c are read:
 * <p>1: AddPlanActivity, title, note: saves the plan (its executor)
 * <p>2: RecordListFragment, AppDatabase, RuleEntity: deletes the rule, then drops its row
 * <p>3: TaskHandler 23, reply body, code view: result of AuthActivity's send-code (UI thread)
 * <p>4: BindEmailCallback, Response, reply body: result of the bind screen's send-code (UI thread)
 * <p>5: Context, package, TaggedImageTarget: loads an app icon into DrawableCache
 * <p>6: Activity, cropped file, AvatarUploadTask: compresses the avatar, then uploads it
 * <p>7: the two halves of the feedback card's count pulse: scales back from 1.3 to 1
 * <p>8: FadeOutController, overlay root, dismiss task: auto-hide of the feedback card
 * <p>9: FrameLayout, card view, task: end of the fade-out, removes the card and runs the task
 * <p>other (10): Activity, KeyValuePair(order_no, order_string), ProUpgradeCallback: Alipay
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public PostedTask(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                AddPlanActivity activity = (AddPlanActivity) a;
                try {
                    // savePlan runs right here on the activity's executor; any exception from it,
                    // not only a database one, takes the failure path.
                    activity.savePlan(AppDatabase.getInstance(activity.getApplicationContext()), (String) b, (String) c);
                    // AddPlanTask 2 closes the screen with the days as result.
                    activity.runOnUiThread(new AddPlanTask(activity, 2));
                } catch (Exception e) {
                    // saving is cleared so another save can start, and the screen stays open.
                    activity.saving = false;
                    activity.runOnUiThread(new AddPlanTask(activity, 0));
                }
                return;
            }
            case 2: {
                RecordListFragment fragment = (RecordListFragment) a;
                RuleEntity rule = (RuleEntity) c;
                ((EntityDeleteUpdateAdapter) ((AppDatabase) b).interceptionRuleDao().deleteAdapter).handle(rule);
                // Both guards read the rules from AppLaunchHelper, so the deleted one stops redirecting at once.
                synchronized (AppLaunchHelper.appPackages) { AppLaunchHelper.appPackages.remove(rule.sourcePkg); }
                // The row is removed on the UI thread only while the fragment is attached; once it
                // is detached, the database delete and the cache removal still stand.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new DispatchTask(fragment, rule, 5));
                }
                return;
            }
            case 3: {
                AuthActivity activity = (AuthActivity) ((TaskHandler) a).second;
                TextView codeView = (TextView) c;
                GuardAppUtils.dismissLoading();
                // parse returns null for a body that is not JSON, which falls back to the fixed
                // failure text.
                JSONObject json = parse((String) b);
                if (json != null && json.optBoolean("success", false)) {
                    Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                    // The code view stays disabled and counts down 60 s (CooldownTimer 0).
                    new CooldownTimer(codeView, 0).start();
                } else {
                    String message = json != null ? json.optString("message", "发送失败，请稍后重试") : "发送失败，请稍后重试";
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    // Re-enabled only on failure, so the user can request a code again.
                    codeView.setEnabled(true);
                }
                return;
            }
            case 4: {
                BindEmailCallback callback = (BindEmailCallback) a;
                JSONObject json = parse((String) c);
                // Both the HTTP status and the body's success flag must hold.
                if (((okhttp3.Response) b).isSuccessful() && json != null && json.optBoolean("success", false)) {
                    Toast.makeText(callback.activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                    callback.activity.startCooldown();
                } else {
                    // On a 401, UserSession handles the lost login before the failure toast shows.
                    if (((okhttp3.Response) b).code() == 401) {
                        UserSession.onUnauthorized(callback.activity);
                    }
                    String message = json != null ? json.optString("message", "发送失败，请稍后重试") : "发送失败，请稍后重试";
                    Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
                    // The send-code text becomes tappable again after any failure.
                    callback.activity.sendCodeText.setClickable(true);
                }
                return;
            }
            case 5: {
                Context context = (Context) a;
                String pkg = (String) b;
                Drawable icon = null;
                try {
                    // getApplicationIcon throws for a package that is not installed; icon then
                    // stays null.
                    icon = context.getPackageManager().getApplicationIcon(pkg);
                } catch (Exception ignored) {
                }
                if (icon != null) {
                    DrawableCache.drawableCache.put(pkg, icon);
                }
                // Removed in both cases, so the package is no longer marked as pending.
                DrawableCache.pendingUrls.remove(pkg);
                // A missing icon reaches the target as null, which shows the fallback image.
                DrawableCache.mainHandler.post(new DispatchRunnable(icon, (IconCallback) c, 0));
                return;
            }
            case 6: {
                Activity activity = (Activity) a;
                File source = (File) b;
                File upload = source;
                try {
                    // The cropped image goes up as a JPEG of at most 512 px a side.
                    Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
                    if (bitmap != null) {
                        // Scale example: 2048 x 1024 gives min(1, 512/2048) = 0.25 and a 512 x 256
                        // result; a 300 x 200 image keeps scale 1 and is only re-encoded.
                        // Math.max(1, ...) keeps a very thin side from rounding down to 0 px.
                        float scale = Math.min(1f, 512f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                        // The timestamp in the name gives each upload its own cache file.
                        File jpeg = new File(activity.getCacheDir(), "avatar_upload_" + System.currentTimeMillis() + ".jpg");
                        try (FileOutputStream out = new FileOutputStream(jpeg)) {
                            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        }
                        upload = jpeg;
                    }
                } catch (Exception e) {
                    // On any decode, scale or write error, the original cropped file is uploaded
                    // instead.
                    upload = source;
                }
                // DispatchRunnable kind 1 runs right here, on this same thread, and is not posted.
                new DispatchRunnable((AvatarUploadTask) c, upload, 1).run();
                return;
            }
            // Both animators start together, one for each half of the pulse.
            case 7:
                ((android.animation.Animator) a).start();
                ((android.animation.Animator) b).start();
                return;
            case 8:
                ((FadeOutController) a).hideOverlay((FrameLayout) b, (RunnableTask) c);
                return;
            case 9: {
                FrameLayout layout = (FrameLayout) a;
                layout.removeView((View) b);
                // c may be null when nothing should follow the removal.
                if (c != null) {
                    ((Runnable) c).run();
                }
                return;
            }
            default: {
                Activity activity = (Activity) a;
                KeyValuePair order = (KeyValuePair) b;
                ProUpgradeCallback callback = (ProUpgradeCallback) c;
                // payV2 blocks until the payment flow returns, which is why this branch needs a
                // background thread; true asks the SDK to show its own loading UI.
                Map<String, String> result = new PayTask(activity).payV2(order.value, true);
                // The screen polls the order (order_no) or ends the purchase, by resultStatus.
                callback.activity.onPayResult(order.key, result);
            }
        }
    }

    /**
     * Any body that fails to parse, null included, yields null, so callers test for null instead
     * of catching.
     */
    public static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
