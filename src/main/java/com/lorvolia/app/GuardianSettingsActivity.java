/*
 * Friend supervision screen that shows one of three states: a guardian is bound, an unbind
 * cooldown is running, or neither. It offers invite, copy, sync and unbind controls. refreshState
 * reads all state from the guardian_lock SharedPreferences and runs in onCreate and on every
 * onResume. onCreate also queues a status GET whose result goes to SyncResultHolder. Each
 * control's clicks go to GuardianActionListener with its own action number, and the screen closes
 * at once if the FRIEND_SUPERVISION check fails.
 */
package com.lorvolia.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sync.SyncResultHolder;

import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;

public class GuardianSettingsActivity extends androidx.appcompat.app.AppCompatActivity {

    // Views
    public TextView statusTitle;
    public TextView statusDetail;
    public TextView inviteUrlText;
    public TextView cooldownText;
    public Button inviteButton;
    public Button copyInviteButton;
    public Button unbindButton;
    public View bindSection;
    public View inviteSection;
    public View boundSection;
    public Button requestUnbindButton;
    public Button confirmUnbindButton;
    public Button cancelUnbindButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // The check runs before setContentView, so on failure nothing is inflated and no view
        // field is assigned before finish returns.
        if (!GuardAppUtils.checkProAccess(this, ProAction.FRIEND_SUPERVISION)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_guardian_settings);
        GuardAppUtils.applyBottomInsets(findViewById(R.id.root));
        GuardAppUtils.applyTopInsets(findViewById(R.id.titleBar));
        ((TextView) findViewById(R.id.titleText)).setText("好友监督");
        ((ImageView) findViewById(R.id.backButton)).setOnClickListener(new GuardianActionListener(this, 6));

        statusTitle = findViewById(R.id.statusTitle);
        statusDetail = findViewById(R.id.statusDetail);
        inviteUrlText = findViewById(R.id.inviteUrlText);
        inviteButton = findViewById(R.id.inviteButton);
        copyInviteButton = findViewById(R.id.copyInviteButton);
        unbindButton = findViewById(R.id.unbindButton);
        bindSection = findViewById(R.id.bindSection);
        inviteSection = findViewById(R.id.inviteSection);
        boundSection = findViewById(R.id.boundSection);
        cooldownText = findViewById(R.id.cooldownText);
        requestUnbindButton = findViewById(R.id.requestUnbindButton);
        confirmUnbindButton = findViewById(R.id.confirmUnbindButton);
        cancelUnbindButton = findViewById(R.id.cancelUnbindButton);

        inviteButton.setOnClickListener(new GuardianActionListener(this, 0));
        copyInviteButton.setOnClickListener(new GuardianActionListener(this, 1));
        unbindButton.setOnClickListener(new GuardianActionListener(this, 2));
        requestUnbindButton.setOnClickListener(new GuardianActionListener(this, 3));
        confirmUnbindButton.setOnClickListener(new GuardianActionListener(this, 4));
        cancelUnbindButton.setOnClickListener(new GuardianActionListener(this, 5));

        // Cached state is shown right away and the status request follows in the background;
        // unlike the sync button, no loading indicator is shown for this request.
        refreshState();
        SyncResultHolder holder = new SyncResultHolder(this, false);
        String url = "https://www.service.example/api/v2/guardian/status";
        ApiClient.enqueueGet(url, new TaskHandler(holder, this, 26));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reading on resume picks up preference changes made while this screen was in the
        // background.
        refreshState();
    }

    /**
     * Reads the latest known guardian status from SharedPreferences and updates all views.
     */
    public final void refreshState() {
        android.os.Handler mainHandler = com.lorvolia.app.util.GuardianLockUtil.mainHandler;
        android.content.SharedPreferences prefs = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("enabled", false);
        String status = prefs.getString("status", "");
        // Active needs both the enabled flag and status "active", but the pending-unbind state
        // below checks only status, so it is shown even when enabled is false.
        boolean isActive = enabled && "active".equals(status);
        String guardianStatus = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getString("status", "");
        String guardianName = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getString("guardian_name", "");
        String guardianContact = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getString("contact_masked", "");
        String inviteUrl = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getString("invite_url", "");
        // Seconds left in the unbind cooldown; the default of 0 counts as elapsed and enables
        // confirming while pending.
        long remainingSeconds = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getLong("unbind_remaining_seconds", 0);
        String availableAt = getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getString("unbind_available_at", "");
        boolean isPendingUnbind = "unbind_pending".equals(guardianStatus);

        // Status title and detail
        if (isActive) {
            statusTitle.setText("已绑定监督好友");
            statusDetail.setText(buildStatusText(guardianName, guardianContact));
        } else if (isPendingUnbind) {
            statusTitle.setText("解除冷静期中");
            statusDetail.setText(buildStatusText(guardianName, guardianContact));
        } else {
            statusTitle.setText("未绑定监督好友");
            statusDetail.setText("绑定后，以下操作需好友监督码解锁：\n1. 关闭守护或移除守护应用\n2. 退出登录或注销账户\n3. 系统设置与权限设置（仅限精准模式）");
        }

        // Invite URL section
        boolean hasInvite = !inviteUrl.isEmpty();
        // The invite section does not depend on the bound state: any stored invite URL shows it
        // and enables the copy button.
        inviteSection.setVisibility(hasInvite ? View.VISIBLE : View.GONE);
        inviteUrlText.setText(hasInvite ? inviteUrl : "");
        copyInviteButton.setEnabled(hasInvite);

        // Mutually exclusive sections
        bindSection.setVisibility(!isActive && !isPendingUnbind ? View.VISIBLE : View.GONE);
        boundSection.setVisibility(isActive || isPendingUnbind ? View.VISIBLE : View.GONE);
        requestUnbindButton.setVisibility(isActive ? View.VISIBLE : View.GONE);
        confirmUnbindButton.setVisibility(isPendingUnbind ? View.VISIBLE : View.GONE);
        cancelUnbindButton.setVisibility(isPendingUnbind ? View.VISIBLE : View.GONE);

        // Confirming is only possible once the cooldown has run out
        confirmUnbindButton.setEnabled(isPendingUnbind && remainingSeconds <= 0);

        // Cooldown text
        if (isActive) {
            // In the unbound state none of these branches matches, so cooldownText keeps whatever
            // text it had before.
            cooldownText.setText("申请解除后会进入 24 小时冷静期。冷静期内，好友监督仍然生效。");
        } else if (isPendingUnbind && remainingSeconds > 0) {
            // For example, 5400 s gives 1 hour and 30 minutes, while 30 s gives 0 hours and 0
            // minutes and is shown as 1 minute through Math.max, so a running cooldown never reads
            // as zero.
            long hours = remainingSeconds / 3600;
            long minutes = (remainingSeconds % 3600) / 60;
            String remaining = hours > 0
                    ? hours + " 小时 " + minutes + " 分钟"
                    : Math.max(minutes, 1) + " 分钟";
            // When unbind_available_at is empty, a pending-sync label is shown in place of the end
            // time.
            cooldownText.setText("冷静期剩余 " + remaining + "。到期时间："
                    + (availableAt.isEmpty() ? "待同步" : availableAt));
        } else if (isPendingUnbind) {
            // Cooldown already passed
            cooldownText.setText("冷静期已结束，可以确认解除好友监督。解除后可重新邀请新的监督人。");
        }
    }

    /**
     * Build the status detail label describing the current bound state.
     *
     * @param guardianName    display name of the bound guardian (fallback used when empty)
     * @param guardianContact masked contact identifier of the guardian
     * @return formatted status string
     */
    public static String buildStatusText(String guardianName, String guardianContact) {
        // Both arguments must be non-null; refreshState passes preference values that default to
        // empty strings. An empty name with a contact gives the fallback label followed by the
        // contact in full-width parentheses, and both empty give the generic text.
        if (guardianName.isEmpty() && guardianContact.isEmpty()) {
            return "好友监督已生效";
        }
        String displayName = guardianName.isEmpty() ? "已绑定监督好友" : guardianName;
        return "监督好友：" + displayName + (guardianContact.isEmpty() ? "" : "（" + guardianContact + "）");
    }
}
