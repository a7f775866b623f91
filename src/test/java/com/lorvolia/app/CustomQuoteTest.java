/*
 * Drives the custom quote screen through Robolectric against a local backend. It covers adding,
 * editing and deleting quotes, the enable switch that hands the list to QuoteManager, and the
 * pause overlay showing the quote after a restart. It also covers the refusals for an empty list,
 * a duplicate and a full list. Helpers reach the screen through the consent screen and the profile
 * tab, open a quote dialog and read what the list shows, and checks poll with Screens.await rather
 * than assert once.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.util.QuoteManager;
import com.lorvolia.stub.BackendStub;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomQuoteTest {
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        UserSession.logout(RuntimeEnvironment.getApplication());
        AppDatabase.instance = null;
        QuoteManager.setQuotes(new JSONArray());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The main screen after the consent screen, on the profile tab. */
    static MainActivity profileTab() throws Exception {
        Activity privacy = Screens.launch();
        Screens.click(privacy.findViewById(R.id.btn_agree));
        MainActivity main = (MainActivity) Screens.next(privacy);
        Screens.click(main.findViewById(R.id.tab_profile));
        return main;
    }

    /** Opens a row of the profile tab and returns the screen it starts. */
    static Activity openRow(MainActivity main, int rowId) throws Exception {
        Screens.click(main.findViewById(rowId));
        return Screens.next(main);
    }

    static CustomQuoteActivity quotes() throws Exception {
        return (CustomQuoteActivity) openRow(profileTab(), R.id.customQuoteLayout);
    }

    /** Taps the view, waits for the quote dialog it opens, types the text and taps the dialog's positive button. */
    static void openAndSave(View view, String text) throws Exception {
        // The dialog shown before the tap is remembered, so the wait ends only when a new dialog
        // appears and not on a leftover one.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        Screens.click(view);
        Screens.await(() -> ShadowAlertDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quote_edit_text)).setText(text);
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static List<String> shown(CustomQuoteActivity activity) {
        List<String> out = new ArrayList<>();
        for (Object q : activity.quoteAdapter.items) out.add(((CustomQuote) q).text);
        return out;
    }

    static View row(CustomQuoteActivity activity, int index) {
        // The RecyclerView is measured and laid out by hand so that it creates view holders;
        // without a layout, findViewHolderForAdapterPosition finds none.
        activity.quoteList.measure(0, 0);
        activity.quoteList.layout(0, 0, 480, 800);
        return activity.quoteList.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Logs in and has the stand-in grant Pro, then logs in again so the app holds it. */
    void loginPro(String email) throws Exception {
        Screens.login(backend, email);
        backend.grantPro(backend.userByEmail(email), 30);
        Screens.login(backend, email);
    }

    @Test
    public void addEditDeleteAQuoteAndTheOverlayShowsIt() throws Exception {
        loginPro("q@example.com");
        CustomQuoteActivity activity = quotes();
        Screens.await(() -> activity.emptyView.getVisibility() == View.VISIBLE);

        openAndSave(activity.addButton, "先放下手机");
        Screens.await(() -> shown(activity).equals(List.of("先放下手机")));
        // The switch is turned on only after a quote exists, and from then on QuoteManager.quotes
        // follows every edit and delete.
        Screens.click(activity.enableSwitch);
        Screens.await(() -> QuoteManager.quotes.equals(List.of("先放下手机")));

        // Tapping a row reopens the dialog for that quote, so saving replaces its text instead of
        // adding a row.
        openAndSave(row(activity, 0), "出门晒晒太阳");
        Screens.await(() -> QuoteManager.quotes.equals(List.of("出门晒晒太阳")));
        assertEquals("出门晒晒太阳", ((TextView) row(activity, 0).findViewById(R.id.textView001)).getText().toString());

        openAndSave(activity.addButton, "出门走一走");
        Screens.await(() -> shown(activity).equals(List.of("出门走一走", "出门晒晒太阳")));
        // The newest quote is listed first, so row 0 is the one just added and the long press
        // deletes it.
        row(activity, 0).performLongClick();
        Screens.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.await(() -> shown(activity).equals(List.of("出门晒晒太阳")));
        Screens.await(() -> QuoteManager.quotes.equals(List.of("出门晒晒太阳")));

        // The app starts again; the overlay serves the custom quote.
        QuoteManager.setQuotes(new JSONArray());
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The overlay is started with a target package and app name, as for a guarded app, and its
        // title must come from the custom quote reloaded at start.
        Intent intent = new Intent(activity, PauseOverlayService.class).putExtra("package_name", "com.example.video").putExtra("app_name", "视频");
        PauseOverlayService overlay = Robolectric.buildService(PauseOverlayService.class, intent).create().startCommand(0, 1).get();
        Screens.await(() -> "出门晒晒太阳".contentEquals(overlay.titleText.getText()));
    }

    @Test
    public void refusesAnEmptySwitchADuplicateAndThe51st() throws Exception {
        loginPro("r@example.com");
        CustomQuoteActivity activity = quotes();
        // With no quotes the switch is refused. The preference is read with a default of true, so
        // reading false proves that false was stored.
        Screens.click(activity.enableSwitch);
        Screens.await(() -> "请先添加自定义语录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.enableSwitch.isChecked());
        assertFalse(activity.prefs.getBoolean("custom_quote_enabled", true));

        openAndSave(activity.addButton, "先放下手机");
        Screens.await(() -> shown(activity).size() == 1);
        openAndSave(activity.addButton, "先放下手机");
        Screens.await(() -> "这句语录已经添加过啦~".equals(ShadowToast.getTextOfLatestToast()));
        // A duplicate keeps the dialog open so the text can be changed.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(List.of("先放下手机"), shown(activity));

        // Forty-nine rows written straight to the table join the one saved quote to make 50, the
        // cap the toast names.
        for (int i = 1; i < 50; i++) {
            AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO custom_quotes (text) VALUES (?)", new Object[]{"语录" + i});
        }
        // The duplicate's dialog is dismissed first, so isShowing below can only be true if the
        // add button opened a new one.
        ShadowAlertDialog.getLatestDialog().dismiss();
        Screens.click(activity.addButton);
        Screens.await(() -> "已达到上限，最多可添加 50 条语录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
