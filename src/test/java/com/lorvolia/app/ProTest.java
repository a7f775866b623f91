/*
 * Robolectric tests of the Pro membership screen, run against a local backend stub. Each test
 * reaches the screen either from the profile tab's upgrade row or from a Pro-only action, then
 * waits on the screen's pageState. It checks labels, toasts, the orders the stub records and the
 * capability check in GuardAppUtils. setUp clears the session and several static singletons
 * (database, app state, quote list) so that no test inherits another's data, and tearDown stops
 * the stub's server. Pro is granted only on the stub, so the app picks it up only when the
 * screen's sync text is tapped.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.QuoteManager;
import com.lorvolia.stub.BackendStub;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProTest {
    /**
     * Rebuilt in setUp; a test may stop it and assign a new one, and tearDown then stops whichever
     * one is current.
     */
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        UserSession.logout(RuntimeEnvironment.getApplication());
        // Nulling the static instances makes the next getInstance build fresh objects. Resetting
        // greenDrawable to the plain colour gives the background check in the sync test a known
        // starting value.
        AppDatabase.instance = null;
        AppStateHelper.instance = null;
        AppStateHelper.greenDrawable = AppStateHelper.greenColorDrawable;
        // An empty quote list means only rows restored from the database can make it non-empty
        // later.
        QuoteManager.setQuotes(new JSONArray());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The membership screen from the profile tab's upgrade row, once its plans are in. */
    ProUpgradeActivity proScreen(String email) throws Exception {
        MainActivity main = CustomQuoteTest.profileTab();
        // A null email leaves the session logged out, as setUp left it.
        if (email != null) Screens.login(backend, email);
        ProUpgradeActivity pro = (ProUpgradeActivity) CustomQuoteTest.openRow(main, R.id.upgradeLayout);
        // Waits until pageState is 3, the point the javadoc calls plans being in; callers read the
        // price label right after this returns.
        Screens.await(() -> pro.pageState == 3);
        return pro;
    }

    @Test
    public void aProOnlyActionOpensTheMembershipScreenWithItsReason() throws Exception {
        MainActivity main = CustomQuoteTest.profileTab();
        Screens.login(backend, "free@example.com");
        CustomQuoteActivity quotes = (CustomQuoteActivity) CustomQuoteTest.openRow(main, R.id.customQuoteLayout);
        // The switch tap is refused for a free account: the switch stays off and the Pro screen
        // starts with the action name as an extra.
        Screens.click(quotes.enableSwitch);
        assertFalse(quotes.enableSwitch.isChecked());
        ProUpgradeActivity pro = (ProUpgradeActivity) Screens.next(quotes);
        assertEquals("CUSTOM_QUOTES", pro.getIntent().getStringExtra("action"));
        assertEquals("「自定义拦截语录」是 PRO 功能，开通后即可使用", pro.reasonText.getText().toString());
        assertEquals(View.VISIBLE, pro.reasonText.getVisibility());
    }

    @Test
    public void thePlansShowBeforeLogin() throws Exception {
        ProUpgradeActivity pro = proScreen(null);
        assertEquals("未登录", pro.accountText.getText().toString());
        assertTrue(Screens.texts(pro).containsAll(List.of("月度会员", "终身会员", "推荐")));
        assertEquals("立即开通 ¥12", pro.purchaseButton.getText().toString());
    }

    @Test
    public void aFailedPlanLoadOffersARetryAndBuyingAsksForALogin() throws Exception {
        MainActivity main = CustomQuoteTest.profileTab();
        // Stopping the backend before the row is opened makes the screen's plan request fail.
        backend.stop();
        ProUpgradeActivity pro = (ProUpgradeActivity) CustomQuoteTest.openRow(main, R.id.upgradeLayout);
        Screens.await(() -> "加载失败，点击重试".contentEquals(pro.purchaseButton.getText()));
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
        // A new backend lets the retry tap load the plans. The next tap on the same button goes to
        // login because no one is logged in, so no order reaches the stub.
        backend = Screens.backend();
        Screens.click(pro.purchaseButton);
        Screens.await(() -> pro.pageState == 3);
        Screens.click(pro.purchaseButton);
        assertTrue(Screens.next(pro) instanceof AuthActivity);
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void buyingEndsUnpaidAndTheFeatureStaysLocked() throws Exception {
        ProUpgradeActivity pro = proScreen("buyer@example.com");
        // Nothing is drawn under Robolectric, so the list is measured and laid out by hand;
        // without this, findViewHolderForAdapterPosition returns null.
        androidx.recyclerview.widget.RecyclerView plans = pro.findViewById(R.id.pro_plan_list);
        plans.measure(0, 0);
        plans.layout(0, 0, 480, 800);
        // Position 1 is the second plan; selecting it changes the button label to that plan's
        // price.
        Screens.click(plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.plan_container));
        assertEquals("立即开通 ¥98", pro.purchaseButton.getText().toString());
        Screens.click(pro.purchaseButton);
        // Waits for both signs of a finished attempt: one order recorded by the stub, and the
        // screen back in state 3.
        Screens.await(() -> backend.orders.size() == 1 && pro.pageState == 3);
        BackendStub.Order order = backend.orders.values().iterator().next();
        assertEquals("lifetime", order.planCode);
        assertEquals("pending", order.status);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付"));
        // The stub leaves the order pending and the screen keeps no pending order, so the feature
        // stays locked and the account label still ends with the free badge.
        assertNull(pro.pendingOrder);
        assertFalse(GuardAppUtils.hasCapability(ProAction.CUSTOM_QUOTES));
        assertTrue(pro.accountText.getText().toString().endsWith(" · 免费"));
    }

    @Test
    public void afterTheStandInGrantsProTheSyncUnlocksIt() throws Exception {
        ProUpgradeActivity pro = proScreen("paid@example.com");
        Context app = pro.getApplication();
        // Left from an earlier Pro period: custom quotes switched on, a saved breathing skin.
        app.getSharedPreferences("app_prefs", 0).edit().putBoolean("custom_quote_enabled", true).apply();
        // Written with raw SQL through the open helper, so the row exists before any sync runs.
        AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO custom_quotes (text) VALUES ('先放下手机')");
        app.getSharedPreferences("floating_bg", 0).edit().putBoolean("bg_enabled_2", true).apply();
        // A small JPEG saved under the file name whose effect the last check of this test waits
        // for.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, new FileOutputStream(new File(app.getFilesDir(), "breath_custom.jpg")));
        // Before the sync, these leftovers grant nothing.
        assertFalse(GuardAppUtils.hasCapability(ProAction.CUSTOM_QUOTES));

        // The grant changes only the stub's user; the app learns of it only from the sync tap that
        // follows.
        backend.grantPro(backend.userByEmail("paid@example.com"), 30);
        Screens.click(pro.syncText);
        Screens.await(() -> GuardAppUtils.hasCapability(ProAction.CUSTOM_QUOTES));
        Screens.await(() -> "权益已生效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pro.accountText.getText().toString().endsWith(" · PRO"));
        assertTrue(pro.validityText.getText().toString().startsWith("有效期至 "));
        // Once Pro is active, the saved quote and background are expected to come back. The quote
        // list then equals the inserted row, and fullScreenBackground is no longer the plain green
        // colour.
        Screens.await(() -> QuoteManager.quotes.equals(List.of("先放下手机")));
        Screens.await(() -> AppStateHelper.fullScreenBackground != AppStateHelper.greenColorDrawable);
    }

    @Test
    public void theDisplayKeyShowsAndATapCopiesIt() throws Exception {
        ProUpgradeActivity pro = proScreen("key@example.com");
        // The first tap shows the backend's display key; once it is shown, a second tap copies it.
        Screens.click(pro.actionText);
        String key = backend.userByEmail("key@example.com").displayKey;
        Screens.await(() -> key.contentEquals(pro.actionText.getText()));
        Screens.click(pro.actionText);
        assertEquals("通行码已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) pro.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
