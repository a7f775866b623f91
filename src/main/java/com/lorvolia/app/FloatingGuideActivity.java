/*
 * Shows a dimmed, floating guide screen whose title, image or text hint come from intent extras,
 * with two buttons handled by FloatingGuideClickListener.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class FloatingGuideActivity extends Activity {

    public ImageView imageView;
    public TextView  hintView;
    public TextView  titleView;
    public View      primaryButton;
    public View      secondaryButton;

    /**
     * Resource id 0 is never a valid resource, so it marks an intent that carried no guide image.
     */
    private static final int NO_IMAGE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0x80000000 is black at about half opacity, which dims whatever is behind this window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        // With FLAG_NOT_TOUCH_MODAL, touches outside this window go to the windows behind it
        // instead of being consumed here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        setContentView(R.layout.activity_floating_guide);

        imageView        = (ImageView) findViewById(R.id.imageview);
        hintView         = (TextView)  findViewById(R.id.sub_title);
        titleView        = (TextView)  findViewById(R.id.title_tv);
        primaryButton    = (View)       findViewById(R.id.bottom_button);
        secondaryButton  = (View)       findViewById(R.id.neutral_button);

        int    imageResId = getIntent().getIntExtra("extra_image", NO_IMAGE);
        String hintText   = getIntent().getStringExtra("extra_hint");
        String title      = getIntent().getStringExtra("extra_title");

        // A null or empty title hides the title view, so no blank header takes space.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Show the guide image if one was passed, otherwise the text hint
        if (imageResId != NO_IMAGE) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResId);
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            // A generic instruction is shown when neither an image nor a hint was supplied.
            hintView.setText(hintText != null ? hintText : "请按照提示操作");
            imageView.setVisibility(View.GONE);
        }

        // Both buttons share one listener class, and the second argument (0 for the primary
        // button, 1 for the secondary) tells it which one was pressed.
        primaryButton.setOnClickListener(new FloatingGuideClickListener(this, 0));
        secondaryButton.setOnClickListener(new FloatingGuideClickListener(this, 1));
    }

}
