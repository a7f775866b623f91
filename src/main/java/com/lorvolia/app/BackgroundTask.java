package com.lorvolia.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.QuoteManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 多用途 Runnable，通过 int mode 切换不同行为。
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch that run() takes; the context must suit that branch.
     */
    public final int mode;
    public final Context context;

    public BackgroundTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // 登录失效提示
                Context ctx = context;
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(ctx);
                b.setTitle("登录失效");
                b.setMessage("登录状态已失效，请重新登录");
                // The dialog cannot be cancelled, so the user has to press OK, which opens the
                // login page.
                b.setCancelable(false);
                b.setPositiveButton("确定", new com.lorvolia.app.GuideDialogClickListener(ctx, 0));
                GuardAppUtils.showStyledDialog(b.create(), ctx);
                break;
            }
            case 1: {
                // 加载语录
                Context ctx = context;
                try {
                    android.content.SharedPreferences prefs = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    // Custom quotes are used only when the setting is on and the capability check
                    // passes; otherwise the cached quotes are loaded.
                    boolean customEnabled = prefs.getBoolean("custom_quote_enabled", false);
                    boolean isPro = GuardAppUtils.hasCapability(ProAction.CUSTOM_QUOTES);
                    
                    if (customEnabled && isPro) {
                        // 读取自定义语录并覆盖内存
                        ArrayList<CustomQuote> customItems = AppDatabase.getInstance(ctx)
                                .customQuoteDao().getAll();
                        ArrayList<String> customQuotes = new ArrayList<>();
                        for (CustomQuote quote : customItems) {
                            customQuotes.add(quote.text);
                        }
                        
                        // Quotes and lastIndex are swapped under the QuoteManager.class lock so
                        // readers never see a half-updated pair.
                        synchronized (QuoteManager.class) {
                            if (!customQuotes.isEmpty()) {
                                QuoteManager.quotes = customQuotes;
                                // -1 restarts the quote rotation for the new list.
                                QuoteManager.lastIndex = -1;
                            } else {
                                // 自定义语录为空时重新加载缓存语录
                                QuoteManager.loadCachedQuotes(ctx);
                            }
                        }
                    } else {
                        synchronized (QuoteManager.class) {
                            QuoteManager.loadCachedQuotes(ctx);
                        }
                    }
                } finally {
                    // Reset in finally so an exception while loading cannot leave fetching stuck
                    // at true.
                    QuoteManager.fetching = false;
                }
                break;
            }
            case 2: {
                androidx.core.app.ActivityCompat.requestPermissions(
                        (Activity) context,
                        new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},
                        1001);
                break;
            }
            case 3: {
                Context ctx = context;
                try {
                    ArrayList<RuleEntity> rules =
                            AppDatabase.getInstance(ctx).interceptionRuleDao().getAll();
                    // The map is cleared and refilled under its own lock so readers never see it
                    // partly built.
                    synchronized (AppLaunchHelper.appPackages) {
                        AppLaunchHelper.appPackages.clear();
                        for (RuleEntity rule : rules) {
                            AppLaunchHelper.appPackages.put(rule.sourcePkg, rule.targetPkg);
                        }
                    }
                    // Set only after a successful rebuild; any exception is swallowed and leaves
                    // loaded unchanged.
                    AppLaunchHelper.loaded = true;
                } catch (Exception ignored) {}
                break;
            }
            case 4: {
                // Core size 0, maximum 1, no keep-alive and an unbounded queue: one worker is
                // started when needed and ends as soon as the queue is empty.
                Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
                // Mode 5 runs on that worker rather than on the caller's thread.
                executor.execute(new BackgroundTask(context, 5));
                break;
            }
            case 5: {
                /* Library copy (profileinstaller ProfileInstallerInitializer.writeInBackground ->
                   ProfileInstaller.writeProfile); no app caller creates modes 4 and 5, kept out of the compile.
                d0.b_2 b = new d0.b_2(0);
                n3.c0_2 factory = d0.d_2.a;
                d0.d_2.t(context, b, factory, false);
                */
                break;
            }
            default: {
                /* Library copy (appcompat AppCompatDelegate.syncRequestedAndStoredLocales); no app
                   caller creates this mode, kept out of the compile.
                // 同步应用语言设置
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 33) {
                    Context ctx = context;
                    ComponentName name = new ComponentName(ctx, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // An enabled component marks this sync as done, so the block runs at most once
                    // per install state.
                    if (ctx.getPackageManager().getComponentEnabledSetting(name)
                            != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        I.f_2 locales = null;
                        l1:
                        {
                            if (sdkInt >= 33) {
                                Iterator it = f.m_2.h.iterator();
                                while (true) {
                                    q.g setIterator = (q.g) it;
                                    if (setIterator.hasNext()) {
                                        f.m_2 delegate = (f.m_2) ((WeakReference) setIterator.next()).get();
                                        // Cleared weak references and entries without a context
                                        // are skipped; the first entry with a locale service
                                        // decides the locales.
                                        if (delegate == null) continue;
                                        Context delegateContext = ((f.x_2) delegate).l_3;
                                        if (delegateContext == null) continue;
                                        Object localeManager = delegateContext.getSystemService("locale");
                                        if (localeManager != null) {
                                            LocaleList list = f.k_2.a(localeManager);
                                            locales = new I.f_2(new I.g(list));
                                            break l1;
                                        }
                                    }
                                    // When no entry yields locales, the empty default is used.
                                    locales = I.f_2.b;
                                    break;
                                }
                            } else if ((locales = f.m_2.c_2) == null) {
                                locales = I.f_2.b;
                            }
                        }
                        // Stored app locales are applied only when no locales were found above.
                        if (locales.a.a.isEmpty()) {
                            String appLocalesStorageId = B.f_2.g(ctx);
                            Object obj = ctx.getSystemService("locale");
                            if (obj != null) {
                                f.k_2.b(obj, f.j_2.a(appLocalesStorageId));
                            }
                        }
                        // DONT_KILL_APP keeps the process running while the marker component is
                        // enabled.
                        ctx.getPackageManager().setComponentEnabledSetting(name,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                // This is set on every API level, including when the block above is skipped.
                f.m_2.g = true;
                */
                break;
            }
        }
    }
}
