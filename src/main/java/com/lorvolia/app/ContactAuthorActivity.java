/*
 * Shows a static contact screen: it inflates the layout, pads the title bar and bottom area for
 * the system insets, sets the page title and gives the back button a ClickDispatcher with code 9
 * and this activity.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.util.GuardAppUtils;

import app.ui.ClickDispatcher;

public class ContactAuthorActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_author);
        GuardAppUtils.applyTopInsets(findViewById(R.id.titlebar));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.bottom));
        TextView title = findViewById(R.id.title);
        title.setText("联系作者");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new ClickDispatcher(9, this));
    }
}
