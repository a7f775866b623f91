/*
 * Shows the packages held in PackageWhitelist.excludedPackages as a numbered list, with a
 * placeholder when there are none. refreshList builds the text and is called once in onCreate. The
 * back arrow and the clear button use ExcludedPackageClickListener modes 0 and 1.
 */
package com.lorvolia.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

import java.util.HashSet;

public class ExcludedPackageListActivity extends AppCompatActivity {
    public TextView clearButton;
    public TextView listText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_packages);

        listText = findViewById(R.id.excluded_list_text);
        clearButton = findViewById(R.id.clear_excluded_btn);

        GuardAppUtils.applyTopInsets(findViewById(R.id.header_wrapper));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.excluded_main));

        TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("异常拦截记录");

        ImageView headerBack = findViewById(R.id.header_back);
        headerBack.setOnClickListener(new ExcludedPackageClickListener(this, 0));

        // Runs before the clear listener is attached.
        refreshList();

        clearButton.setOnClickListener(new ExcludedPackageClickListener(this, 1));
    }

    public final void refreshList() {
        SharedPreferences sp = PackageWhitelist.prefs;
        // The loop iterates a copy, so changes to the shared set during the loop do not affect it.
        HashSet set = new HashSet<>(PackageWhitelist.excludedPackages);

        if (set.isEmpty()) {
            listText.setText("暂无异常拦截应用");
            return;
        }
        StringBuilder builder = new StringBuilder();
        int index = 1;
        // HashSet order is unspecified, so the numbering can change between refreshes. Two entries
        // give text such as "1. a.b\n2. c.d\n".
        for (String packageName : (HashSet<String>) set) {
            builder.append(index);
            builder.append(". ");
            builder.append(packageName);
            builder.append("\n");
            index++;
        }
        listText.setText(builder.toString());
    }
}
