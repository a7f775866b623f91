/*
 * Builds the about screen: it draws edge to edge, pads the top spacer and the content layout for
 * the system bars, and sets the title and version text. Each button gets its own
 * AboutClickListener, told apart only by an integer index from 0 to 7.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * 关于页。
 */
public class AboutActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is switched on before the layout is set, so the layout draws under the
        // system bars and the inset padding applied below is what keeps the content clear of them.
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The top inset goes to a separate spacer view and the bottom inset to the content layout,
        // so each bar is cleared by a different view.
        GuardAppUtils.applyTopInsets(findViewById(R.id.about_status_bar_spacer));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.about_content_layout));
        TextView titleView = findViewById(R.id.about_nav_title);
        titleView.setText("关于我们");

        ((ImageView) findViewById(R.id.about_nav_back)).setOnClickListener(new AboutClickListener(this, 0));

        LinearLayout disclaimerButton = findViewById(R.id.btn_disclaimer);
        LinearLayout secrecyButton = findViewById(R.id.btn_secrecy);
        LinearLayout planButton = findViewById(R.id.btn_plan);
        LinearLayout reactButton = findViewById(R.id.btn_react);

        LinearLayout feedbackButton = findViewById(R.id.btn_feedback);
        // The indices do not follow the button order: feedback is 1, the secrecy and disclaimer
        // buttons are 2 and 3, the official entry is 6 and update is 7, so changing one means
        // matching AboutClickListener's handling of that index.
        feedbackButton.setOnClickListener(new AboutClickListener(this, 1));

        secrecyButton.setOnClickListener(new AboutClickListener(this, 2));
        disclaimerButton.setOnClickListener(new AboutClickListener(this, 3));
        planButton.setOnClickListener(new AboutClickListener(this, 4));
        reactButton.setOnClickListener(new AboutClickListener(this, 5));

        LinearLayout updateButton = findViewById(R.id.btn_update);
        updateButton.setOnClickListener(new AboutClickListener(this, 7));

        TextView versionText = findViewById(R.id.tv_version);
        // The version label is a literal string set here.
        versionText.setText("v3.8.2");

        ((LinearLayout) findViewById(R.id.btn_app_official)).setOnClickListener(new AboutClickListener(this, 6));
    }
}
