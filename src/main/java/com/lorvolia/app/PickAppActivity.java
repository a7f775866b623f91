/*
 * Lets the user pick one of the launcher apps from a RecyclerView with a search box. allApps holds
 * the full list from GuardAppUtils.getLauncherApps. filteredApps is a separate copy and is the
 * list the adapter displays, so changes to the shown list leave allApps whole.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.MultiTypeAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.shim.DispatchTask;
import app.ui.MultiCallback;

import com.lorvolia.app.util.GuardAppUtils;

import java.util.ArrayList;

public class PickAppActivity extends AppCompatActivity {

    public MultiTypeAdapter appAdapter;
    public ArrayList filteredApps;
    public DispatchTask pendingTask;
    public ArrayList allApps;
    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    public final Handler mainHandler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_app);

        GuardAppUtils.applyTopInsets(findViewById(R.id.header_card));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.content_container));

        ((TextView) findViewById(R.id.title_text)).setText("请选择应用");

        findViewById(R.id.back_button).setOnClickListener((v) -> { finish(); });

        RecyclerView recycler = findViewById(R.id.recycler_apps);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // 缓存更多条目，减少滚动时重新绑定
        recycler.setItemViewCacheSize(30);

        allApps = GuardAppUtils.getLauncherApps(this, null);
        // Copying, rather than sharing allApps, keeps the full list intact whatever happens to the
        // adapter's list.
        filteredApps = new ArrayList<>(allApps);

        appAdapter = new MultiTypeAdapter(this, filteredApps, new MultiCallback(12, this));
        recycler.setAdapter(appAdapter);

        EditText searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new FormTextWatcher(this, 3));
    }

}
