/*
 * Screen for choosing which apps to guard, capped at the plan's app limit. The adapter starts from
 * the packages InterceptedAppSet already holds, and the screen wires the back button, search and
 * confirm. The app list loads on one background thread, whose two tasks run in submission order.
 * onDestroy shuts that executor down.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.image.ActionClickListener;
import app.shim.DispatchTask;
import app.ui.ClickDispatcher;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.InterceptedAppSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectAppActivity extends AppCompatActivity {

    public ArrayList apps = new ArrayList<>();
    public final HashSet<String> selected = new HashSet<>();
    public AppListAdapter adapter;
    public RecyclerView recyclerView;
    public boolean busy = false;
    /**
     * The default of 10 is replaced in onCreate by currentCapabilities().appLimit before the
     * adapter and the tip text use it.
     */
    public int appLimit = 10;

    /**
     * Having one thread means AppListTask kind 1 finishes before kind 0 starts.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DispatchTask pendingTask;

    /**
     * Built once when the class loads, with eight package names shared by every instance.
     */
    public static final AppInfoList presetPackages = new AppInfoList();
    static {
        presetPackages.add("com.ss.android.ugc.aweme");
        presetPackages.add("com.xingin.xhs");
        presetPackages.add("com.ss.android.ugc.aweme.lite");
        presetPackages.add("com.smile.gifmaker");
        presetPackages.add("com.kuaishou.nebula");
        presetPackages.add("com.sina.weibo");
        presetPackages.add("com.zhihu.android");
        presetPackages.add("tv.danmaku.bili");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);

        GuardAppUtils.applyTopInsets(findViewById(R.id.top_bar));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.bottom_bar));

        ((TextView) findViewById(R.id.title_select_app)).setText("选择守护应用");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(
                new ClickDispatcher(17, this)
        );

        appLimit = GuardAppUtils.currentCapabilities().appLimit;

        recyclerView = findViewById(R.id.rv_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        InterceptedAppSet ig = new InterceptedAppSet(this, appLimit);
        // Copied into a new set, so selection changes made through the adapter leave
        // ig.packageNames unchanged.
        HashSet initialSelection = new HashSet<>(new HashSet(ig.packageNames));

        adapter = new AppListAdapter(this, appLimit, initialSelection);
        recyclerView.setAdapter(adapter);
        // Keeps up to 30 off-screen rows ready without rebinding.
        recyclerView.setItemViewCacheSize(30);

        findViewById(R.id.btn_confirm).setOnClickListener(
                new ActionClickListener(this, ig, 11)
        );

        ((EditText) findViewById(R.id.search_input))
                .addTextChangedListener(new FormTextWatcher(this, 4));

        ((TextView) findViewById(R.id.tip_text)).setText(
                String.format(
                        "建议选择 1–3 个重点应用，更容易坚持\n" +
                        "同时守护应用上限：%d",
                        appLimit
                )
        );

        executor.execute(new AppListTask(this, 1));
        executor.execute(new AppListTask(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!executor.isShutdown()) {
            // shutdownNow interrupts the running task and drops queued ones; anything submitted
            // afterwards is rejected.
            executor.shutdownNow();
        }
    }
}
