/*
 * Asks for a friend's supervision code before a guarded action goes ahead. launch stores the
 * follow-up Runnable in pendingActions under a random id and sends only that id in the intent.
 * onCreate reads the extras, sets the title and explanation for the action and shows the bound
 * friend. It also restores a saved request id and cooldown from the "guardian_unlock_state" prefs,
 * whose keys end in stateKey(). Sending and submitting go to GuardianUnlockClickListener modes 0
 * and 1, and a mode 2 CooldownTimer drives the resend countdown.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianLockUtil;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GuardianUnlockActivity extends androidx.appcompat.app.AppCompatActivity {

    // Actions waiting for a successful unlock, keyed by the id passed in the intent.
    public static final ConcurrentHashMap<String, Runnable> pendingActions = new ConcurrentHashMap<>();

    public GuardianAction action;
    public String targetPackage;
    public String targetAppName;
    public String requestReason;
    public String pendingActionId;
    /**
     * Server id of the current code request, restored only while it has not expired; null means no
     * code has been requested yet.
     */
    public String requestId;
    /**
     * onCreate cancels any existing timer before it starts a new one, so only one countdown is
     * kept.
     */
    public CooldownTimer cooldownTimer;

    public TextView titleView;
    public TextView subtitleView;
    public TextView guardianView;
    public TextView errorView;
    public Button sendCodeButton;
    public Button submitButton;
    public EditText codeInput;

    /**
     * action must not be null, because action.value() is called on it straight away.
     */
    public static void launch(Context context,
                              GuardianAction action,
                              String targetPackage,
                              String targetAppName,
                              String reason,
                              Runnable pendingAction) {
        Intent intent = new Intent(context, GuardianUnlockActivity.class);
        intent.putExtra("extra_action_type", action.value());
        intent.putExtra("extra_target_package", targetPackage);
        intent.putExtra("extra_target_app_name", targetAppName);
        intent.putExtra("extra_request_reason", reason);
        if (pendingAction != null) {
            // Only the id string goes into the intent, because a Runnable cannot be stored in
            // extras; a fresh UUID keeps separate launches apart in the map.
            String actionId = UUID.randomUUID().toString();
            pendingActions.put(actionId, pendingAction);
            intent.putExtra("extra_pending_action_id", actionId);
        }
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardian_unlock);

        Intent intent = getIntent();
        action = GuardianAction.fromValue(intent.getStringExtra("extra_action_type"));
        targetPackage = intent.getStringExtra("extra_target_package");
        targetAppName = intent.getStringExtra("extra_target_app_name");
        requestReason = intent.getStringExtra("extra_request_reason");
        pendingActionId = intent.getStringExtra("extra_pending_action_id");

        GuardAppUtils.applyTopInsets(findViewById(R.id.root_guardian_unlock));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.action_container));

        ((TextView) findViewById(R.id.tv_page_title)).setText("好友监督码");
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new GuardianUnlockClickListener(this, 2));
        titleView = findViewById(R.id.tv_unlock_title);
        subtitleView = findViewById(R.id.tv_unlock_subtitle);
        guardianView = findViewById(R.id.tv_guardian_name);
        errorView = findViewById(R.id.tv_error);
        sendCodeButton = findViewById(R.id.btn_send_code);
        submitButton = findViewById(R.id.btn_submit_unlock);
        codeInput = findViewById(R.id.et_guardian_code);
        // Limits the code field to six characters.
        codeInput.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(6)});

        String title;
        // Nine settings-type actions share one risk title, and LOGOUT picks between two labels.
        // Any other action, such as STOP_GUARD, falls to the default title.
        switch (action) {
            case REMOVE_APP:
                title = "移除守护应用";
                break;
            case OPEN_PERMISSION_SETTINGS:
            case OPEN_APP_DETAIL_SETTINGS:
            case FORCE_STOP_APP:
            case UNINSTALL_APP:
            case DISABLE_USAGE_STATS:
            case DISABLE_ACCESSIBILITY:
            case DISABLE_OVERLAY_PERMISSION:
            case OPEN_SYSTEM_SETTINGS:
            case CLEAR_APP_DATA:
                title = "高风险操作";
                break;
            case LOGOUT:
                // Inside this case the action test never changes the result. The account-deletion
                // title is chosen only when "注销账户" arrives as either the reason or the app name.
                title = (!("注销账户".equals(requestReason) || "注销账户".equals(targetAppName)) || action != GuardianAction.LOGOUT)
                        ? "退出登录"
                        : "注销账户";
                break;
            default:
                title = "关闭守护";
                break;
        }
        titleView.setText(title);

        String subtitle;
        // REMOVE_APP with a null or empty app name skips this branch and gets the generic subtitle
        // at the end.
        if (action == GuardianAction.REMOVE_APP && targetAppName != null && !targetAppName.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("你正在移除「");
            sb.append(targetAppName);
            sb.append("」的守护。");
            sb.append("完成后该应用将不再被拦截，");
            sb.append("需要好友提供监督码才能继续。");
            subtitle = sb.toString();
        } else if (action == GuardianAction.STOP_GUARD) {
            subtitle = "你正在关闭本次守护。关闭后应用拦截会停止，需要好友提供监督码才能继续。";
        } else if (action == GuardianAction.OPEN_SYSTEM_SETTINGS) {
            subtitle = "进入系统设置可能导致守护失效，需要好友提供监督码才能继续。验证通过后，将打开系统设置；3 分钟内再次进入无需重复验证。";
        } else if (action == GuardianAction.OPEN_PERMISSION_SETTINGS) {
            subtitle = "权限设置可以进入系统权限和应用详情页面，需要好友提供监督码才能继续。验证通过后，将进入权限设置；3 分钟内再次进入无需重复验证。";
        } else if (action == GuardianAction.LOGOUT) {
            // Follows the same string rule as the title, so title and subtitle always agree.
            if (action == GuardianAction.LOGOUT && (("注销账户".equals(requestReason) || "注销账户".equals(targetAppName)))) {
                subtitle = "注销账户会停止当前守护，需要好友提供监督码才能继续。";
            } else {
                subtitle = "退出登录会停止当前守护，需要好友提供监督码才能继续。";
            }
        } else {
            subtitle = "该操作可能绕过当前守护，需要好友提供监督码才能继续。";
        }
        subtitleView.setText(subtitle);

        Handler handler = GuardianLockUtil.mainHandler;
        // Both values default to an empty string. If both are empty, a generic line is shown.
        // Otherwise the name is shown, followed by the masked contact in parentheses only when a
        // contact exists.
        String guardianName = getApplicationContext().getSharedPreferences("guardian_lock", MODE_PRIVATE)
                .getString("guardian_name", "");
        String contactMasked = getApplicationContext().getSharedPreferences("guardian_lock", MODE_PRIVATE)
                .getString("contact_masked", "");
        if (guardianName.isEmpty() && contactMasked.isEmpty()) {
            guardianView.setText("监督码会发送给已绑定的监督好友");
        } else {
            guardianView.setText(new StringBuilder("监督好友：").append(guardianName)
                    .append(contactMasked.isEmpty() ? "" : "（" + contactMasked + "）").toString());
        }

        SharedPreferences statePrefs = getSharedPreferences("guardian_unlock_state", MODE_PRIVATE);
        String key = stateKey();
        long expiresAt = statePrefs.getLong("expires_at_" + key, 0);
        String savedRequestId = statePrefs.getString("request_id_" + key, "");
        // A saved request counts only while its expiry is still in the future. An absent, empty or
        // expired request runs clearRequest, which also deletes the stored cooldown, so an expired
        // request never resumes a countdown.
        if (savedRequestId == null || savedRequestId.isEmpty() || expiresAt <= System.currentTimeMillis()) {
            clearRequest();
        } else {
            requestId = savedRequestId;
            sendCodeButton.setText("重新发送");
        }

        // Read after the check above. For example, a deadline 20500 ms away gives a 20500 ms
        // timer, and the button shows 21s at once instead of waiting for the first tick.
        long cooldown = remainingCooldown();
        if (cooldown > 0) {
            CountDownTimer timer = cooldownTimer;
            if (timer != null) {
                timer.cancel();
                cooldownTimer = null;
            }
            updateCountdown(cooldown);
            cooldownTimer = new CooldownTimer(this, cooldown);
            cooldownTimer.start();
        }

        sendCodeButton.setOnClickListener(new GuardianUnlockClickListener(this, 0));
        submitButton.setOnClickListener(new GuardianUnlockClickListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is recreated for a configuration change, so the
        // Runnable is kept for the new screen, which reads the same id from its intent.
        if (isFinishing() && pendingActionId != null) {
            pendingActions.remove(pendingActionId);
        }
        // When an OPEN_SYSTEM_SETTINGS unlock screen closes, the accessibility service is told
        // with ACTION_SETTINGS_UNLOCK_FINISHED. Any failure to start the service is swallowed so
        // destruction still completes.
        if (isFinishing() && action == GuardianAction.OPEN_SYSTEM_SETTINGS) {
            try {
                Intent intent = new Intent(this, AccessibilityMonitorService.class);
                intent.setAction("ACTION_SETTINGS_UNLOCK_FINISHED");
                startService(intent);
            } catch (Throwable ignored) {
            }
        }
        // The timer is cancelled on every destroy, rotation included. The deadline stays in prefs,
        // so onCreate restarts it from remainingCooldown.
        CountDownTimer timer = cooldownTimer;
        if (timer != null) {
            timer.cancel();
            cooldownTimer = null;
        }
    }

    public final void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public final void setLoading(String message, boolean loading) {
        // The send button stays disabled while loading or while cooldown remains, so ending a load
        // in the middle of a cooldown does not enable it early.
        sendCodeButton.setEnabled(!loading && remainingCooldown() <= 0);
        submitButton.setEnabled(!loading);
        if (loading) {
            GuardAppUtils.showLoading(this, message);
        } else {
            GuardAppUtils.dismissLoading();
        }
    }

    public final void updateCountdown(long millis) {
        // Rounds up to whole seconds and never shows less than 1: 1001 ms shows 2s, 999 ms shows
        // 1s and 0 ms shows 1s.
        long seconds = Math.max(1, (millis + 999) / 1000);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText("重新获取 " + seconds + "s");
    }

    // Per action and target package, so state of different unlock requests does not mix.
    public final String stateKey() {
        String actionValue = action == null ? "" : action.value();
        // A null action or package adds an empty string, so the key is never null.
        return actionValue + "_" + (targetPackage != null ? targetPackage : "");
    }

    public final long remainingCooldown() {
        String key = stateKey();
        SharedPreferences prefs = getSharedPreferences("guardian_unlock_state", MODE_PRIVATE);
        long until = prefs.getLong("cooldown_until_" + key, 0);
        // No stored deadline reads as 0 and a past deadline is clamped, so the result is never
        // negative.
        return Math.max(0, until - System.currentTimeMillis());
    }

    /**
     * Removes the request id, expiry and cooldown for this key and resets the in-memory state. The
     * null check lets this run before the views are bound.
     */
    public final void clearRequest() {
        String key = stateKey();
        SharedPreferences prefs = getSharedPreferences("guardian_unlock_state", MODE_PRIVATE);
        prefs.edit()
                .remove("request_id_" + key)
                .remove("expires_at_" + key)
                .remove("cooldown_until_" + key)
                .apply();
        requestId = null;
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
            cooldownTimer = null;
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取监督码");
        }
    }
}
