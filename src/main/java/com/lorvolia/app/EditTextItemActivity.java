/*
 * Generic single-field editor driven entirely by Intent extras: title, hint, current value, max
 * length, multi-line flag, rule text and a field key. The field gets a length filter and a live
 * counter through CharCounterWatcher. The save button hands the text field and the rule view to
 * MultiActionClickListener in mode 1.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.util.GuardAppUtils;

import app.ui.ClickDispatcher;

public class EditTextItemActivity extends AppCompatActivity {
    /**
     * Rule text from the "fieldRule" extra; it ends up null when the extra is absent.
     */
    public String rule = "";
    /**
     * Field key from the "fieldKey" extra; null when the extra is absent.
     */
    public String key;

    @Override
    public final void onCreate(Bundle bundle) {
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_text);
        GuardAppUtils.applyTopInsets(findViewById(R.id.header_wrapper));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.main));
        ((ImageView) findViewById(R.id.header_back)).setOnClickListener(new ClickDispatcher(10, this));
        TextView title = findViewById(R.id.header_title);
        EditText editText = findViewById(R.id.edit_text_field);
        TextView save = findViewById(R.id.edit_text_save);
        TextView view = findViewById(R.id.edit_text_rule);
        TextView tv = findViewById(R.id.text_count);
        Intent intent = getIntent();
        this.key = intent.getStringExtra("fieldKey");
        String fieldTitle = intent.getStringExtra("fieldTitle");
        String fieldHint = intent.getStringExtra("fieldHint");
        String fieldValue = intent.getStringExtra("fieldValue");
        // Defaults when extras are missing: max length 100, single-line, title "编辑内容", and "" for
        // both hint and value.
        int maxLength = intent.getIntExtra("fieldMaxLength", 100);
        boolean multiLine = intent.getBooleanExtra("isMultiLine", false);
        this.rule = intent.getStringExtra("fieldRule");
        if (fieldTitle == null) fieldTitle = "编辑内容";
        title.setText(fieldTitle);
        if (fieldHint == null) fieldHint = "";
        editText.setHint(fieldHint);
        if (fieldValue == null) fieldValue = "";
        editText.setText(fieldValue);
        // The cursor goes to the end of the preset text.
        editText.setSelection(editText.getText().length());
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        // With no rule text the rule line is hidden; otherwise it shows the rule in a fixed color.
        if (this.rule == null || this.rule.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(this.rule);
            view.setVisibility(View.VISIBLE);
            view.setTextColor(-7829368);
        }
        // fieldValue is never null at this point, so the counter starts at its length, e.g.
        // "hello" with max 100 shows "5/100".
        tv.setText((fieldValue != null ? fieldValue.length() : 0) + "/" + maxLength);
        // Multi-line mode gets at least 3 lines and a minimum height of 120 scaled by the display
        // metrics; single-line mode gets 1 line and 48.
        if (multiLine) {
            editText.setInputType(131073);
            editText.setMinLines(3);
            editText.setGravity(8388659);
            editText.setMinHeight((int) TypedValue.applyDimension(1, 120, getResources().getDisplayMetrics()));
        } else {
            editText.setInputType(1);
            editText.setMinLines(1);
            editText.setGravity(8388627);
            editText.setMinHeight((int) TypedValue.applyDimension(1, 48, getResources().getDisplayMetrics()));
        }
        // The watcher also receives the rule view and the max length.
        editText.addTextChangedListener(new CharCounterWatcher(this, tv, maxLength, view));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new MultiActionClickListener(this, editText, view, 1));
    }

    /**
     * Sets an error color, then the text. The color is not reset here, so the view keeps it until
     * something else changes it.
     */
    public static void setErrorText(TextView textView, String text) {
        textView.setTextColor(-48060);
        textView.setText(text);
    }
}
