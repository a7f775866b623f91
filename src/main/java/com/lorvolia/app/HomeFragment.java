/*
 * Home screen fragment that builds the guarded-app list, the guard toggle, the Pro banner and a
 * rotating tip, and shows a permission guide on first launch. Each resume refreshes the guard
 * button and restarts the background quote load. The first resume of each fragment instance also
 * fills quotes, either from the same-day cache or through a request answered by HomeDataCallback.
 * The destroyed flag is set in onDestroyView and cleared in onCreateView; together with
 * runIfAttached it gates every task posted back from other threads. prefs is assigned in
 * onCreateView, before onResume or the callback read it.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.crop.DialogClickListener;
import app.image.ActionClickListener;
import app.shim.DispatchTask;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.QuoteManager;
import com.lorvolia.app.util.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class HomeFragment extends androidx.fragment.app.Fragment {
    public ArrayList items;
    public InterceptedAppAdapter adapter;
    public RecyclerView recyclerView;
    public TextView tipText;
    public TextView statusText;
    public TextView countText;
    /**
     * Bound to the main looper, so tipTask runs on the UI thread and may touch tipText.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the one pending tip rotation, so it can be removed before a new one is posted or when
     * the view is destroyed.
     */
    public GuardTaskRunnable tipTask;
    public SwipeRefreshLayout swipeRefresh;
    public TextView proTitleText;
    public TextView proActionText;
    public LinearLayout proBanner;
    public SharedPreferences prefs;
    public boolean destroyed = false;
    /**
     * Lives as long as the fragment instance, so it survives view re-creation and limits the
     * cache-or-network load to the first resume.
     */
    public boolean quotesFetched = false;
    /**
     * Shared by the first-launch guide and the update dialog in HomeDataCallback; whichever sets
     * it first suppresses the other for this instance.
     */
    public boolean permissionGuideShown = false;

    /**
     * Static so the callback can pass its fragment. Posting to swipeRefresh runs RefreshTask kind
     * 0 on the UI thread. Nothing happens when the fragment is detached or its view was never
     * built.
     */
    public static void refreshIfAttached(HomeFragment home) {
        if (home.isAdded()) {
            SwipeRefreshLayout sr = home.swipeRefresh;
            if (sr != null) {
                sr.post(new RefreshTask(home, 0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Resets the flag that onDestroyView() set, so a re-created view accepts UI tasks again.
        this.destroyed = false;
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        GuardAppUtils.applyTopInsets(view.findViewById(R.id.appBar));

        // 初始化
        prefs = requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        countText = (TextView) view.findViewById(R.id.countText);
        statusText = (TextView) view.findViewById(R.id.statusText);
        tipText = (TextView) view.findViewById(R.id.tipText);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new FragmentRefHolder(this));

        ((ConstraintLayout) view.findViewById(R.id.guardStatusCard))
                .setOnClickListener(new FragmentNavClickListener(this, 0));

        adapter = new InterceptedAppAdapter();
        adapter.context = requireContext();
        adapter.callback = new FragmentRefHolder(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        view.findViewById(R.id.totalStatCard).setOnClickListener(
                new FragmentNavClickListener(this, 1));
        view.findViewById(R.id.btnMore).setOnClickListener(
                new FragmentNavClickListener(this, 2));

        // 守护开关
        Button btnToggle = (Button) view.findViewById(R.id.btnToggleGuard);
        GuardAppUtils.refreshGuardButton(btnToggle, requireContext());
        btnToggle.setOnClickListener(new ActionClickListener(this, btnToggle, 6));

        // 升级卡片
        proTitleText = (TextView) view.findViewById(R.id.proTitleText);
        proBanner = (LinearLayout) view.findViewById(R.id.proBanner);
        proActionText = (TextView) view.findViewById(R.id.proActionText);
        proActionText.setOnClickListener(new FragmentNavClickListener(this, 3));

        // 首次启动引导
        boolean isFirstLaunch = prefs.getBoolean("isFirstLaunch", true);
        if (isFirstLaunch) {
            // If the update dialog already set the flag, the guide is skipped and isFirstLaunch
            // stays true, so a later fragment instance can still show the guide.
            if (!permissionGuideShown) {
                permissionGuideShown = true;
                Context ctx = getContext();
                AlertDialog dialog = new AlertDialog.Builder(ctx)
                        .setTitle("权限引导")
                        .setMessage("请在“我的”页面中开启权限\n\n是否前往设置？")
                        .setPositiveButton("去设置", new DialogClickListener(4, this))
                        .setNegativeButton("知道了", new DialogButtonDismissListener(0))
                        .create();
                GuardAppUtils.showStyledDialog(dialog, getContext());
                // Written as soon as the dialog is shown, not on a button press, so dismissing the
                // dialog in any way still stops it on later launches.
                prefs.edit().putBoolean("isFirstLaunch", false).apply();
            }
        }

        // Also called from onResume, so on first display the load is queued twice.
        loadQuotesAsync();
        showRandomTip();
        updateProBanner();
        return view;
    }

    public final void runIfAttached(Runnable task) {
        Activity act = getActivity();
        // destroyed is checked as well as isAdded(), so tasks that arrive after onDestroyView() are ignored.
        if (isAdded() && !this.destroyed && act != null && !act.isFinishing()) {
            act.runOnUiThread(task);
        }
    }

    public final void loadQuotesAsync() {
        Context ctx = getContext();
        if (ctx != null && isAdded()) {
            DispatchTask task = new DispatchTask(this, ctx, 17);
            ThreadUtils.ioExecutor.execute(task);
        }
    }

    public final void showRandomTip() {
        tipText.setVisibility(View.VISIBLE);
        // Removing the old callback keeps one rotation pending, so a repeat call restarts the
        // 5-second timer instead of adding a second timer.
        if (tipTask != null) {
            handler.removeCallbacks(tipTask);
        }
        String quote = QuoteManager.nextQuote();
        tipText.setText(quote);
        tipTask = new GuardTaskRunnable(this, 3);
        handler.postDelayed(tipTask, 5000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.destroyed = true;
        // The handler outlives the view, so the pending tip is removed here to keep it from
        // running against a stale tipText.
        if (tipTask != null) {
            handler.removeCallbacks(tipTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && getView() != null) {
            Button btnToggle = (Button) getView().findViewById(R.id.btnToggleGuard);
            GuardAppUtils.refreshGuardButton(btnToggle, requireContext());
            loadQuotesAsync();

            if (!quotesFetched) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String today = sdf.format(new Date());
                String lastDate = prefs.getString("lastFetchDate", "");

                // lastFetchDate is written only after a reply parses without error, so a match
                // means the cached arrays came from today's reply.
                if (today.equals(lastDate)) {
                    String cached = prefs.getString("cachedQuotes", "[]");
                    try {
                        JSONArray cachedArr = new JSONArray(cached);
                        boolean custom = requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                .getBoolean("custom_quote_enabled", false);
                        if (!custom) {
                            QuoteManager.setQuotes(cachedArr);
                        }
                        // If the cached string fails to parse, the catch falls back to a network
                        // request.
                        runIfAttached(new RefreshTask(this, 1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String url = "https://www.home-api.example/api/v2/home";
                        ApiClient.enqueueGet(url, new HomeDataCallback(this));
                    }
                } else {
                    String url = "https://www.home-api.example/api/v2/home";
                    ApiClient.enqueueGet(url, new HomeDataCallback(this));
                }
                // Set whatever the outcome, so a failed request is not retried until a new
                // fragment instance is created.
                quotesFetched = true;
            }
            updateProBanner();
        }
    }

    /**
     * Chooses among three banner states. Without Pro it offers an upgrade, and an expired Pro
     * offers a restore. An active Pro shows a countdown only near expiry and is hidden otherwise.
     */
    public final void updateProBanner() {
        if (isAdded() && !destroyed) {
            if (GuardAppUtils.currentCapabilities().pro || GuardAppUtils.isProExpired()) {
                if (GuardAppUtils.isProExpired()) {
                    proTitleText.setText("Pro 已到期 · 守护能力已受限");
                    proActionText.setText("恢复 Pro");
                    proBanner.setVisibility(View.VISIBLE);
                    return;
                }
                long expireAt = GuardAppUtils.currentCapabilities().validTimestamp;
                long diff = -1;
                if (expireAt > 0) {
                    long now = System.currentTimeMillis() / 1000;
                    // Integer division truncates toward zero. 200000 s left gives 2, 86399 s gives
                    // 0 ("今日到期"), and so does an expiry less than a day past. Four or more whole
                    // days hide the banner. A timestamp of 0 or less keeps diff at -1, which shows
                    // the count message.
                    diff = (expireAt - now) / 86400;
                }
                if (diff <= 3) {
                    String msg;
                    if (diff == 0) {
                        msg = "今日到期 · 守护即将失效";
                    } else if (diff == 1) {
                        msg = "仅剩 1 天 · 守护即将失效";
                    } else {
                        msg = "仅剩 " + diff + " 天 · 守护即将失效";
                    }
                    proTitleText.setText(msg);
                    proActionText.setText("续费 Pro");
                    proBanner.setVisibility(View.VISIBLE);
                } else {
                    proBanner.setVisibility(View.GONE);
                }
            } else {
                proTitleText.setText("解锁完整守护能力");
                proActionText.setText("开通 Pro");
                proBanner.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Writes the guarded list as it now stands to the debug log after a removal.
     */
    public final void logToFile() {
        // Logs only the list size, and 0 when the adapter or its list is null.
        android.util.Log.d("HomeFragment", "InterceptedApps: " + (adapter != null && adapter.apps != null ? adapter.apps.size() : 0));
    }
}
