/*
 * Screen listing custom quotes from AppDatabase, with an on/off switch stored in the "app_prefs"
 * preferences. onCreate wires the views and listeners, attaches a PagingScrollListener, then calls
 * loadQuotes, which runs a CustomQuoteTask on AppDatabase.dbExecutor. showQuoteDialog builds the
 * add/edit dialog. updateEmptyState swaps between the list and the empty view based on the
 * adapter's items.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.util.GuardAppUtils;

import app.image.EntryListAdapter;
import app.ui.MultiCallback;

import java.util.ArrayList;

// 自定义语录管理页
public class CustomQuoteActivity extends AppCompatActivity {

    public AppDatabase database;
    public SharedPreferences prefs;

    public RecyclerView quoteList;
    public LinearLayout emptyView;
    public ProgressBar loadingBar;
    public FloatingActionButton addButton;
    public SwitchCompat enableSwitch;
    public EntryListAdapter quoteAdapter;

    /**
     * Page counter, starting at 0.
     */
    public int pageIndex = 0;
    /**
     * Set by loadQuotes before dispatch; while it is true, further loadQuotes calls are ignored,
     * and nothing in this class clears it.
     */
    public boolean loading = false;
    /**
     * Once true, loadQuotes does nothing.
     */
    public boolean loaded = false;
    public boolean hasMore = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_quote);

        database = AppDatabase.getInstance(this);
        prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);

        GuardAppUtils.applyTopInsets(findViewById(R.id.header_wrapper));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.main));

        TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("守护语录");

        ImageView headerBack = findViewById(R.id.header_back);
        headerBack.setOnClickListener(new QuoteClickListener(this, 1));

        quoteList = findViewById(R.id.quote_list);
        emptyView = findViewById(R.id.empty_view);
        loadingBar = findViewById(R.id.quote_wall_progress_bar);
        addButton = findViewById(R.id.add_quote_btn);
        enableSwitch = findViewById(R.id.custom_quote_toggle_enabled);

        // The switch starts from the saved "custom_quote_enabled" value, or false if it was never
        // stored. The change listener is attached afterwards, so this initial set does not fire
        // it.
        enableSwitch.setChecked(prefs.getBoolean("custom_quote_enabled", false));

        addButton.setOnClickListener(new QuoteClickListener(this, 0));
        enableSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 2));

        // The adapter gets an ActivityHolder in mode 3, pointing back to this activity, as its
        // callback.
        quoteAdapter = new EntryListAdapter(new ActivityHolder(this, 3));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        quoteList.setLayoutManager(layoutManager);
        quoteList.setAdapter(quoteAdapter);
        quoteList.addOnScrollListener(new PagingScrollListener(this, layoutManager, 1));

        // Shown before the first load; updateEmptyState hides it.
        loadingBar.setVisibility(View.VISIBLE);
        loadQuotes();
    }

    public final void loadQuotes() {
        // Blocks overlapping or repeated loads, such as a scroll event arriving while a query is
        // still running.
        if (loading || loaded) return;
        loading = true;
        AppDatabase.dbExecutor.execute(new CustomQuoteTask(this, 0));
    }

    /**
     * A null model means adding a new quote; otherwise the model is edited. The dialog and
     * callback go to InputConfirmClickListener, which handles the confirm.
     */
    public final void showQuoteDialog(String title, CustomQuote model, MultiCallback callback) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_quote_edit, null);
        EditText inputEdit = dialogView.findViewById(R.id.quote_edit_text);
        TextView charCountText = dialogView.findViewById(R.id.text_count);

        if (model != null) {
            inputEdit.setText(model.text);
            // The cursor is placed after the existing text.
            inputEdit.setSelection(model.text.length());
        }

        // The counter shows the current length out of 20, e.g. "7/20" for a seven-character quote;
        // FormTextWatcher mode 2 keeps it updated.
        charCountText.setText(inputEdit.getText().length() + "/20");
        inputEdit.addTextChangedListener(new FormTextWatcher(charCountText, 2));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(model == null ? "添加" : "确定", null)
                .setNegativeButton("取消", null)
                .create();

        GuardAppUtils.showStyledDialog(dialog, this);

        // AlertDialog.getButton returns null until the dialog is created, so this must follow
        // showStyledDialog. A listener set directly on the button also stops the dialog from
        // closing by itself after the click.
        Button confirmBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmBtn.setOnClickListener(new InputConfirmClickListener(this, inputEdit, model, dialog, callback));
    }

    public final void updateEmptyState() {
        loadingBar.setVisibility(View.GONE);
        // An empty adapter hides the list and shows the empty view; a non-empty one does the
        // reverse.
        boolean empty = ((ArrayList) quoteAdapter.items).isEmpty();
        quoteList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
