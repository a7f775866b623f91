/*
 * Lets the user enter a phrase for closing the guard, kept under close_guardian_phrase in the
 * app_prefs SharedPreferences. onCreate restores a saved phrase with its length shown out of 25.
 * It then hands typing to FormTextWatcher, the refresh button to CloseGuardClickListener and
 * saving to ActionClickListener, which gets the same prefs instance.
 */
package com.lorvolia.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.util.GuardAppUtils;

import app.image.ActionClickListener;

public class CloseGuardPhraseActivity extends AppCompatActivity {
    /**
     * Six preset sentences, indexed 0 to 5.
     */
    public static final String[] PHRASES = {
            "我觉察到了冲动，但仍决定服从它",
            "我正在主动放弃对时间的掌控权",
            "我正在亲手打破自己的自律约定",
            "我允许自己再次陷入无意识的刷手机状态",
            "我选择对自己的时间负责",
            "我清楚关掉守护会让我离目标更远"
    };

    public EditText phraseInput;
    public TextView hintView;
    public Button saveButton;
    public TextView counterView;
    public TextView refreshView;
    /**
     * Starts at -1, outside the index range of PHRASES.
     */
    public int phraseIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_guard_phrase);
        GuardAppUtils.applyTopInsets(findViewById(R.id.titlebar));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.bottom));
        TextView title = findViewById(R.id.title);
        title.setText("关闭守护承诺");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new CloseGuardClickListener(this, 0));
        phraseInput = findViewById(R.id.phrase);
        hintView = findViewById(R.id.hint);
        refreshView = findViewById(R.id.refresh);
        saveButton = findViewById(R.id.save);
        counterView = findViewById(R.id.count);
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        String saved = prefs.getString("close_guardian_phrase", "");
        // An empty stored value, including the missing-key default, leaves the input and counter
        // as laid out; e.g. a saved 12-character phrase shows 12/25.
        if (!saved.isEmpty()) {
            phraseInput.setText(saved);
            counterView.setText(saved.length() + "/25");
        }
        phraseInput.addTextChangedListener(new FormTextWatcher(this, 1));
        refreshView.setOnClickListener(new CloseGuardClickListener(this, 1));
        saveButton.setOnClickListener(new ActionClickListener(this, prefs, 4));
    }
}
