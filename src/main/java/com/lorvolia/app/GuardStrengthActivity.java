/*
 * Screen that edits one guard strength configuration, either for the app named by the pkgName and
 * appName extras or a general one when those extras are missing. onCreate loads an
 * AppStrengthConfig from the DispatchHolder store, writes its fields into text views and inputs,
 * and selects the matching theme radio button. Each control's clicks go through
 * StrengthClickListener with its own mode number. The time and limit views open showTimePicker,
 * whose OK button passes the chosen hours and minutes to DurationConfirmListener. usageLimit holds
 * the limit as a number of minutes, because the limit view shows formatted text rather than a
 * clock time.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.ThemeType;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.GuardAppUtils;

import java.util.Locale;

/**
 * Per-app (or global) guard strength settings.
 * Allows the user to configure business hours, usage limit, minimum interval,
 * required clicks, and display theme.
 */
public class GuardStrengthActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Formatter mode given to the hour picker; the minute picker is given mode 1.
     */
    public static final int DEFAULT_MODE = 0;

    public TextView startTimeView;
    public TextView endTimeView;
    public TextView limitView;
    public TextView hintView;
    public EditText intervalInput;
    public EditText clicksInput;
    public Button saveButton;
    public RadioGroup themeGroup;

    public com.lorvolia.app.util.DispatchHolder settingsStore;
    public String packageName;
    public String appName;
    /**
     * Current usage limit in minutes, set from the loaded config in onCreate, so the picker can
     * pre-fill without parsing the formatted limit text.
     */
    public int usageLimit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_strength);

        // Insets are applied to the root's bottom and the title bar's top because edge-to-edge
        // drawing lets content extend under the system bars.
        GuardAppUtils.applyBottomInsets(findViewById(R.id.root));
        GuardAppUtils.applyTopInsets(findViewById(R.id.titleBar));
        TextView titleView = findViewById(R.id.titleText);

        ((ImageView) findViewById(R.id.backButton)).setOnClickListener(new StrengthClickListener(this, 0));

        settingsStore = com.lorvolia.app.util.DispatchHolder.getInstance(this);

        Intent intent = getIntent();
        packageName = intent.getStringExtra("pkgName");
        appName = intent.getStringExtra("appName");

        // Both extras must be non-empty for the per-app title. Otherwise the screen is labelled as
        // the general settings, and packageName may be null when passed to getAppStrength.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appName)) {
            titleView.setText(appName + " - 守护设置");
        } else {
            titleView.setText("通用守护设置");
        }

        startTimeView = findViewById(R.id.startTimeText);
        endTimeView = findViewById(R.id.endTimeText);
        limitView = findViewById(R.id.limitText);
        hintView = findViewById(R.id.textViewMessage);
        intervalInput = findViewById(R.id.etInterval);
        clicksInput = findViewById(R.id.etClicks);
        saveButton = findViewById(R.id.saveBtn);
        themeGroup = findViewById(R.id.themeGroup);

        // Without the CUSTOM_GUARDIAN_RULES capability the hint message is shown; the fields below
        // are still filled and wired either way.
        boolean allowed = GuardAppUtils.hasCapability(ProAction.CUSTOM_GUARDIAN_RULES);
        hintView.setVisibility(allowed ? TextView.GONE : TextView.VISIBLE);

        // packageName may be null or empty here in the general case; how that and the false flag
        // are treated is up to getAppStrength.
        AppStrengthConfig config = settingsStore.getAppStrength(packageName, false);
        
        // businessStart is split with /60 and %60 into a clock time, e.g. 510 gives 8 and 30 and
        // is shown as 08:30; businessEnd is rendered the same way.
        startTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", config.businessStart / 60, config.businessStart % 60));
        endTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", config.businessEnd / 60, config.businessEnd % 60));
        usageLimit = config.usageLimitMinutes;
        limitView.setText(DateUtils.formatMinutes(usageLimit));
        // The interval field shows whole seconds, so 90500 ms is displayed as 90 and the leftover
        // 500 ms does not appear.
        intervalInput.setText(String.valueOf(config.minIntervalMs / 1000));
        clicksInput.setText(String.valueOf(config.requiredClicks));

        // Set theme selection
        ThemeType theme = ThemeType.from(config.theme);
        // Any theme other than the three named ones, including an unrecognised value, falls back
        // to the movie radio button.
        int radioId = (theme == ThemeType.SCHULTE) ? R.id.rb_theme_schulte 
                : (theme == ThemeType.SCHULTE_SIMPLE) ? R.id.rb_theme_schulte_simple
                : (theme == ThemeType.PLAN) ? R.id.rb_theme_plan
                : R.id.rbThemeMovie;
        themeGroup.check(radioId);

        // Modes 1 and 2 are the start and end time views, 3 the usage limit and 4 the save button;
        // mode 0 is the back button wired earlier.
        startTimeView.setOnClickListener(new StrengthClickListener(this, 1));
        endTimeView.setOnClickListener(new StrengthClickListener(this, 2));
        limitView.setOnClickListener(new StrengthClickListener(this, 3));
        saveButton.setOnClickListener(new StrengthClickListener(this, 4));
    }

    /**
     * Show an AlertDialog with a time picker.
     * @param target the TextView to update with the selected time
     */
    public final void showTimePicker(TextView target) {
        // An identity comparison decides whether the dialog edits the usage limit, a duration, or
        // one of the clock-time views.
        boolean isLimit = (target == limitView);
        View dialogView = View.inflate(this, R.layout.dialog_time_picker, null);
        NumberPicker hourPicker = dialogView.findViewById(R.id.numberPickerHour);
        NumberPicker minutePicker = dialogView.findViewById(R.id.numberPickerMinute);
        Button okBtn = dialogView.findViewById(R.id.buttonOK);
        Button cancelBtn = dialogView.findViewById(R.id.buttonCancel);

        // Configure hour picker
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(new HourMinuteFormatter(DEFAULT_MODE, isLimit));

        // Configure minute picker
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(new HourMinuteFormatter(1, isLimit));

        // Pre-fill current values
        int totalMinutes = isLimit ? usageLimit : DateUtils.parseDurationMinutes(target.getText().toString());
        hourPicker.setValue(totalMinutes / 60);
        minutePicker.setValue(totalMinutes % 60);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // The listener is given both pickers, the isLimit flag, the target view and the dialog, so
        // it has the selected values and the dialog to close.
        okBtn.setOnClickListener(new DurationConfirmListener(this, hourPicker, minutePicker, isLimit, target, dialog));
        cancelBtn.setOnClickListener(new DismissDialogListener(dialog, 0));

        // The dialog is shown through the styling helper instead of a plain dialog.show().
        GuardAppUtils.showStyledDialog(dialog, this);
    }
}
