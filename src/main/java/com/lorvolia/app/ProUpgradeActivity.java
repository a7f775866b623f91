/*
 * Drives the membership screen from a single pageState plus a few busy flags. onCreate wires the
 * views, fills the fixed feature table and requests the plan list. Replies from
 * ProUpgradeCallback, OrderStatusTimer and the click listeners then move the screen on through
 * applyState. The purchase text shows the selected plan only in state 3, and every other state has
 * its own fixed label. The passcode row keeps its own flags, and resetPlanState ties its failure
 * path to the purchase's. Timers are owned here and cancelled in onDestroy.
 */
package com.lorvolia.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.ProFeature;
import com.lorvolia.app.model.ProPlan;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.GuardAppUtils;

import app.image.MultiTypeAdapter;
import app.image.ProFeatureAdapter;
import app.ui.MultiCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * 会员中心：套餐（GET /api/v2/pro/plans）、购买（POST /api/v2/pro/order/purchase → 支付宝 → 轮询订单）、
 * 同步权益（GET /api/v2/pro/order/synccapability）、通行码（GET /api/v2/auth/displaykey）。
 * 由 GuardAppUtils.requirePro 打开，extra "action" 为触发的 ProAction 名称。
 * 页面状态 pageState（applyState）：2 加载套餐，3 就绪，4 创建订单，5 等待支付结果，7 加载失败；
 * 购买按钮（ProUpgradeClickListener 6）在 3 时购买，在 7 时重新加载。
 */
public class ProUpgradeActivity extends AppCompatActivity {

    /**
     * Backs planAdapter, which draws it with MultiCallback 11 bound to this activity.
     */
    public final ArrayList featureItems = new ArrayList();
    /**
     * Null until a plan is chosen; once one is, updatePurchaseButton shows its price.
     */
    public ProPlan selectedPlan;
    public MultiTypeAdapter planAdapter;
    public final ArrayList<ProFeature> features = new ArrayList<>();

    public int pageState = 1;
    public boolean trialRefreshing;
    /**
     * Polls the order after a pay result. Only one exists at a time, because a new one cancels the
     * old one.
     */
    public CountDownTimer pollTimer;
    public CountDownTimer cooldownTimer;
    /**
     * The order number being polled; null once a payment ends without success.
     */
    public String pendingOrder;
    public boolean orderCreating;
    public boolean loading;

    /**
     * Stays true once a key has arrived.
     */
    public boolean passcodeLoaded;
    public String passcode;
    public boolean isRequesting;
    public boolean isRefreshing;

    public TextView reasonText;
    public TextView accountText;
    public TextView validityText;
    public TextView actionText;
    public TextView syncText;
    public View progressView;
    public Button purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_upgrade);
        reasonText = findViewById(R.id.pro_reason);
        accountText = findViewById(R.id.pro_account);
        validityText = findViewById(R.id.pro_validity);
        actionText = findViewById(R.id.pro_passcode_action);
        syncText = findViewById(R.id.pro_sync);
        progressView = findViewById(R.id.pro_progress);
        purchaseButton = findViewById(R.id.pro_purchase);

        findViewById(R.id.pro_back).setOnClickListener(new ProUpgradeClickListener(this, 0));
        actionText.setOnClickListener(new ProUpgradeClickListener(this, 1));
        syncText.setOnClickListener(new ProUpgradeClickListener(this, 2));
        findViewById(R.id.pro_contact).setOnClickListener(new ProUpgradeClickListener(this, 3));
        findViewById(R.id.pro_agreement).setOnClickListener(new ProUpgradeClickListener(this, 4));
        findViewById(R.id.pro_privacy).setOnClickListener(new ProUpgradeClickListener(this, 5));
        purchaseButton.setOnClickListener(new ProUpgradeClickListener(this, 6));

        RecyclerView planList = findViewById(R.id.pro_plan_list);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planAdapter = new MultiTypeAdapter(featureItems, new MultiCallback(11, this));
        planList.setAdapter(planAdapter);

        // The features must be added before the reason lookup below reads them.
        addFeatures();
        RecyclerView featureList = findViewById(R.id.pro_feature_list);
        featureList.setLayoutManager(new LinearLayoutManager(this));
        featureList.setAdapter(new ProFeatureAdapter(features));

        // The Pro action that led here, if any, is named at the top.
        String actionName = getIntent().getStringExtra("action");
        String reason = null;
        // There is no break, so if several features match, the last one names the reason. A
        // missing extra gives a null name, which matches nothing and hides the line. Entries made
        // by ProFeature.always have no action and are skipped.
        for (ProFeature feature : features) {
            if (feature.action != null && feature.action.name().equals(actionName)) {
                reason = "「" + feature.title + "」是 PRO 功能，开通后即可使用";
            }
        }
        reasonText.setText(reason);
        reasonText.setVisibility(reason == null ? View.GONE : View.VISIBLE);

        refreshAccountInfo();
        setActionText("点击获取", true, Color.parseColor("#576B95"));
        // applyState needs progressView and purchaseButton, so it comes after the lookups; state 2
        // shows the spinner until the plan reply arrives.
        applyState(2);
        // ProUpgradeCallback kind 1 receives the plan list reply.
        ApiClient.enqueueGet("https://www.guardapp.example/api/v2/pro/plans", new ProUpgradeCallback(this, 1));
    }

    /** Back from the login page, or after a sync elsewhere, the account line is current. */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountInfo();
    }

    /** The free / PRO comparison table. */
    public void addFeatures() {
        features.add(ProFeature.always("基础拦截与统计"));
        features.add(new ProFeature(ProAction.UNLIMITED_GUARD_APPS, "拦截应用无数量限制"));
        features.add(new ProFeature(ProAction.CUSTOM_THEME, "自定义拦截主题"));
        features.add(new ProFeature(ProAction.CUSTOM_SKIN, "自定义拦截皮肤背景"));
        features.add(new ProFeature(ProAction.CUSTOM_QUOTES, "自定义拦截语录"));
        features.add(new ProFeature(ProAction.CUSTOM_GUARDIAN_RULES, "自定义守护规则"));
        features.add(new ProFeature(ProAction.APP_RULES, "联动拦截"));
        features.add(new ProFeature(ProAction.CLOSE_GUARDIAN_PROMISE, "关闭守护的承诺"));
        features.add(new ProFeature(ProAction.FRIEND_SUPERVISION, "好友监督"));
        features.add(new ProFeature(ProAction.TODAY_PLAN_INTERCEPT, "今日计划智能拦截"));
        features.add(new ProFeature(ProAction.DATA_STATISTICS, "基础数据统计"));
        features.add(new ProFeature(ProAction.HIGH_DATA_STATISTICS, "历史长跨度查询与高级图表"));
        features.add(new ProFeature(ProAction.EXPORT_DATA, "导出数据报告"));
        features.add(new ProFeature(ProAction.SHARE_WEEKLY_REPORT, "生成周报"));
        features.add(new ProFeature(ProAction.UPLOAD_INTERCEPTED_DATA, "云端同步"));
        features.add(new ProFeature(ProAction.SCHEDULE_REMINDERS, "日程提醒"));
    }

    public void applyState(int state) {
        pageState = state;
        // The spinner shows only while plans load (2) or an order is created (4).
        progressView.setVisibility(state == 2 || state == 4 ? View.VISIBLE : View.GONE);
        // Recomputed on every change, so it is true only in state 4.
        orderCreating = state == 4;
        switch (state) {
            case 2:
                purchaseButton.setText("加载中…");
                break;
            case 4:
                purchaseButton.setText("正在创建订单…");
                break;
            case 5:
                purchaseButton.setText("等待支付结果…");
                break;
            case 7:
                purchaseButton.setText("加载失败，点击重试");
                break;
            // Any other state, 3 included, lands here; updatePurchaseButton changes the text only
            // in 3.
            default:
                updatePurchaseButton();
                break;
        }
    }

    /** 2: a capability sync is running (OrderStatusTimer 1 clears it after its cooldown). */
    public void applyRefreshState(int state) {
        // Any state but 2 clears the flag.
        isRefreshing = state == 2;
    }

    public void updatePurchaseButton() {
        // Outside the ready state, the label set by applyState is left alone.
        if (pageState != 3) return;
        if (selectedPlan == null) {
            purchaseButton.setText("请选择套餐");
        } else {
            purchaseButton.setText("立即开通 ¥" + GuardAppUtils.formatNumber(selectedPlan.price));
        }
    }

    public void refreshAccountInfo() {
        UserInfo user = UserSession.getUserInfo();
        // Logged out: only the account line shows, and the validity line is hidden.
        if (user == null) {
            accountText.setText("未登录");
            validityText.setVisibility(View.GONE);
            return;
        }
        boolean isPro = GuardAppUtils.currentCapabilities().pro;
        // Three endings: 免费 when not PRO, PRO · 永久 for a lifetime PRO, and plain PRO otherwise.
        accountText.setText(user.nickname + (!isPro ? " · 免费" : GuardAppUtils.isLifetime() ? " · PRO · 永久" : " · PRO"));
        String validity = GuardAppUtils.formatValidity(user.validTimestamp, user.validTime);
        validityText.setText(validity);
        // An empty validity string hides the line instead of leaving a blank row.
        validityText.setVisibility(validity.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The passcode row: text, whether a tap does something, colour. */
    public void setActionText(String text, boolean clickable, int color) {
        actionText.setText(text);
        actionText.setClickable(clickable);
        actionText.setTextColor(color);
    }

    /** The display key arrived: a tap on it now copies it. An empty key counts as a failure. */
    public void showPasscode(String displayKey) {
        // The key can arrive after the screen has closed; in that case nothing is touched.
        if (isFinishing() || isDestroyed()) return;
        if (displayKey.isEmpty()) {
            // resetPlanState shows the retry text unless a key was already loaded, and ends a
            // purchase in state 4 or 5.
            resetPlanState(this);
            return;
        }
        passcode = displayKey;
        passcodeLoaded = true;
        isRequesting = false;
        setActionText(displayKey, true, Color.parseColor("#576B95"));
    }

    /** Opens the login page when nobody is logged in. */
    public boolean ensureLoggedIn() {
        if (UserSession.isLoggedIn()) {
            return true;
        }
        // A false return tells the caller to stop, while the login page is already opening.
        UserSession.openAuthActivity(this);
        return false;
    }

    /**
     * The pay call's end (PostedTask kind 10, on its own thread): 9000 paid, 8000 /
     * 6004 not known yet; then the order is polled until the server grants or expires it. Any
     * other status (6001 cancelled, 4000 failed, 6002 network) ends the purchase.
     */
    public void onPayResult(String orderNo, Map<String, String> result) {
        // This is called from the pay thread, so every state change moves to the UI thread.
        runOnUiThread(() -> {
            // A null result map or a missing resultStatus takes the failure branch.
            String status = result == null ? null : result.get("resultStatus");
            if ("9000".equals(status) || "8000".equals(status) || "6004".equals(status)) {
                pendingOrder = orderNo;
                trialRefreshing = false;
                applyState(5);
                // Any older poll is cancelled first, so only one timer drives the page.
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
                // start() returns the timer itself, so pollTimer holds the running instance.
                pollTimer = new OrderStatusTimer(this, 0).start();
            } else {
                pendingOrder = null;
                // Only 6001 gets the cancelled text; every other failure shows the generic one.
                Toast.makeText(this, "6001".equals(status) ? "支付已取消" : "支付未完成", Toast.LENGTH_SHORT).show();
                applyState(3);
            }
        });
    }

    /**
     * After a failed display-key request, or an expired order: the passcode row can be tapped
     * again and a purchase in progress ends.
     */
    public static void resetPlanState(ProUpgradeActivity activity) {
        activity.isRequesting = false;
        activity.loading = false;
        // The retry text replaces the row only when no key is shown, so a loaded key survives a
        // later failure.
        if (!activity.passcodeLoaded) {
            activity.setActionText("获取失败，点击重试", true, Color.parseColor("#576B95"));
        }
        // States 2, 3 and 7 stay as they are; only an order being created or awaited goes back to
        // ready.
        if (activity.pageState == 4 || activity.pageState == 5) {
            activity.applyState(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled, so no tick or finish runs against the destroyed screen.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
    }
}
