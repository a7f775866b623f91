/*
 * Builds the reason-and-duration dialog view and holds the selection state that
 * ActionClickListener reads when its buttons are tapped. The constructor inflates the layout and
 * adds one chip per stored OpenReason and one per fixed duration. It then wires the continue
 * button to kind 0 and the confirm button to kind 1. rootView is inflated without a parent, so the
 * caller must attach it.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolia.app.ClickHandler;
import com.lorvolia.app.R;
import com.lorvolia.app.model.AppDataManager;
import com.lorvolia.app.model.OpenReason;

import java.util.Iterator;
import java.util.List;


public final class InterceptDialogView {
    public final View rootView;
    public final LinearLayout reasonContainer;
    public final LinearLayout durationContainer;
    public final TextView hintView;
    public final TextView continueButton;
    public final TextView confirmButton;
    public final AppStateHelper callback;
    public final Context context;
    /**
     * reasonSelected and durationSelected both start false, so confirm only shows a hint until
     * both are true.
     */
    public boolean reasonSelected = false;
    /**
     * durationMinutes and allowance stay -1 until a choice is made. Confirm reads them only after
     * both selection flags are true.
     */
    public int durationMinutes = -1;
    public String extra = "";
    public boolean durationSelected = false;
    public int allowance = -1;
    /**
     * Set true by the first accepted confirm and never reset in this class, which blocks repeated
     * submissions.
     */
    public boolean submitted = false;

    public InterceptDialogView(Context context, AppStateHelper callback) {
        // The application context is used for inflation and for every child TextView.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_reason_duration, null, false);
        this.reasonContainer = this.rootView.findViewById(R.id.reasonContainer);
        this.durationContainer = this.rootView.findViewById(R.id.durationContainer);
        this.hintView = this.rootView.findViewById(R.id.hintView);
        this.continueButton = this.rootView.findViewById(R.id.continueButton);
        this.confirmButton = this.rootView.findViewById(R.id.confirmButton);
        List<OpenReason> reasons = AppDataManager.getReasons(this.context);
        // With a null or empty list, no reason chip is created and the hint says that none are
        // available.
        if (reasons != null && !reasons.isEmpty()) {
            Iterator<OpenReason> iterator = reasons.iterator();

            while(iterator.hasNext()) {
                OpenReason reason = iterator.next();
                String label = reason.label;
                Context viewContext = this.context;
                TextView reasonView = new TextView(viewContext);
                reasonView.setText(label);
                reasonView.setTextColor(Color.WHITE);
                reasonView.setTextSize(14.0F);
                reasonView.setPadding(28, 20, 28, 20);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 12, 12);
                reasonView.setLayoutParams(params);
                reasonView.setBackgroundResource(R.drawable.bg_checkbox_selector);
                // Each chip's listener keeps a reference to this dialog and to its own OpenReason.
                reasonView.setOnClickListener(new app.image.ActionClickListener(this, reason, 12));
                this.reasonContainer.addView(reasonView);
            }
        } else {
            this.hintView.setText("暂无可选原因");
            this.hintView.setVisibility(View.VISIBLE);
        }

        // Four fixed choices; the loop bound 4 below must change together with this array.
        int[] durations = {1, 3, 5, 10};

        for(int index = 0; index < 4; ++index) {
            int minutes = durations[index];
            String text = minutes + " 分钟";
            Context viewContext = this.context;
            TextView durationView = new TextView(viewContext);
            durationView.setText(text);
            durationView.setTextColor(Color.WHITE);
            durationView.setTextSize(14.0F);
            durationView.setPadding(0, 20, 0, 20);
            durationView.setGravity(Gravity.CENTER);
            durationView.setSingleLine(true);
            // Width 0 with weight 1 splits the row equally among the four chips, each with a 12 px
            // right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            params.setMargins(0, 0, 12, 0);
            durationView.setLayoutParams(params);
            durationView.setBackgroundResource(R.drawable.bg_checkbox_selector);
            // ClickHandler receives the chip's minute value, for example 5 for the "5 分钟" chip.
            durationView.setOnClickListener(new ClickHandler(minutes, 1, this));
            this.durationContainer.addView(durationView);
        }

        this.continueButton.setOnClickListener(new ActionClickListener(this, 0));
        this.confirmButton.setOnClickListener(new ActionClickListener(this, 1));
    }
}
