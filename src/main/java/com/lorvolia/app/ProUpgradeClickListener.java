/*
 * Routes taps on the Pro upgrade screen by action. 0 closes the screen; 1 copies or fetches the
 * passcode; 2 starts a capability sync plus a cooldown timer; 3 to 5 open support and legal pages
 * in WebViewActivity. Any other value acts on the main button according to pageState, either
 * buying the selected plan or reloading plans. Network calls go through ApiClient with a
 * ProUpgradeCallback whose kind must match the request. Every action except closing first rejects
 * rapid repeat taps.
 */
package com.lorvolia.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.lorvolia.app.model.ProPlan;
import com.lorvolia.app.util.ActivityConsumer;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;

import okhttp3.FormBody;

public final class ProUpgradeClickListener implements View.OnClickListener {
    public final ProUpgradeActivity activity;
    public final int action;

    public ProUpgradeClickListener(ProUpgradeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        ProUpgradeActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                if (GuardAppUtils.isRapidClick()) return;
                // Copying and fetching both require a logged-in user.
                if (!activity.ensureLoggedIn()) return;
                // Once loaded, a tap copies instead of fetching again; a loaded but null passcode
                // makes the tap do nothing.
                if (activity.passcodeLoaded) {
                    if (activity.passcode == null) return;
                    ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("passcode", activity.passcode));
                    Toast.makeText(activity, "通行码已复制", Toast.LENGTH_SHORT).show();
                    activity.setActionText("已复制", false, Color.parseColor("#888888"));
                } else {
                    // isRequesting blocks a second fetch while one is in flight. The reply reaches
                    // ProUpgradeCallback's default branch, which calls showPasscode.
                    if (!activity.isRequesting) {
                        activity.isRequesting = true;
                        activity.setActionText("正在获取…", false, Color.parseColor("#888888"));
                        ApiClient.enqueueGet("https://www.guardapp.example/api/v2/auth/displaykey", new ProUpgradeCallback(activity, 4));
                    }
                }
                break;
            case 2:
            {
                if (GuardAppUtils.isRapidClick() || !activity.ensureLoggedIn()) return;
                if (activity.isRefreshing || activity.isRefreshing) return;
                // The refresh state is applied before the request. The cooldown timer starts right
                // away and is stored as cooldownTimer, whenever the sync reply comes back.
                activity.applyRefreshState(2);
                ApiClient.enqueueGet("https://www.guardapp.example/api/v2/pro/order/synccapability", new ProUpgradeCallback(activity, 3));
                activity.cooldownTimer = new OrderStatusTimer(activity, 1).start();
            }
                break;
            case 3:
            {
                if (GuardAppUtils.isRapidClick()) return;
                // Each page opens in WebViewActivity with a title extra and a url extra.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "联系客服");
                intent.putExtra("url", "https://www.guardapp.example/contact.html");
                activity.startActivity(intent);
            }
                break;
            case 4:
            {
                if (GuardAppUtils.isRapidClick()) return;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://www.guardapp.example/user-agreement.html");
                activity.startActivity(intent);
            }
                break;
            case 5:
            {
                if (GuardAppUtils.isRapidClick()) return;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://www.guardapp.example/privacy-policy.html");
                activity.startActivity(intent);
            }
                break;
            default:
            {
                if (GuardAppUtils.isRapidClick()) return;
                // pageState is shifted down by one before the checks. Example: pageState 3 gives 2
                // and starts a purchase, pageState 7 gives 6 and reloads the plans, and any other
                // value does nothing.
                int state = activity.pageState - 1;
                if (state != 2) {
                    if (state == 6) {
                        activity.applyState(2);
                        ApiClient.enqueueGet("https://www.guardapp.example/api/v2/pro/plans", new ProUpgradeCallback(activity, 1));
                    }
                } else if (activity.ensureLoggedIn() && activity.selectedPlan != null) {
                    activity.applyState(4);
                    ProPlan plan = activity.selectedPlan;
                    ProUpgradeCallback callback = new ProUpgradeCallback(activity, 0);
                    // Both consumers wrap the same kind 0 callback and differ only by their index;
                    // DispatchHolder receives the secondary one first.
                    ActivityConsumer primaryHandler = new ActivityConsumer(activity, callback, 0);
                    ActivityConsumer secondaryHandler = new ActivityConsumer(activity, callback, 1);
                    // Form fields: encoded names and values
                    FormBody.Builder form = new FormBody.Builder();
                    String code = plan.code;
                    form.add("plan_code", code);
                    // The payment type is always sent as alipay.
                    form.add("pay_type", "alipay");
                    ApiClient.enqueuePost("https://www.guardapp.example/api/v2/pro/order/purchase", form.build(),
                            new DispatchHolder(secondaryHandler, primaryHandler, 28));
                }
            }
                break;
        }
    }
}
