/*
 * Sets up process-wide state when the app starts. It gives ApiClient its context and an OkHttp
 * client, then initialises the package whitelist, the app-state helper and the quote fetch.
 * Finally it queues a DeferredTask on the database executor with the start time and the app_prefs
 * preferences.
 */
package com.lorvolia.app;

import android.app.Application;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.DeferredTask;
import com.lorvolia.app.util.PackageWhitelist;
import com.lorvolia.app.util.QuoteManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 应用入口：准备全局的 HTTP 客户端与上下文，并在启动时清理 7 天前的拦截记录。
 */
public class MyApplication extends Application {

    /**
     * The one setting that points the app's HTTP at another backend: when the system property
     * lorvolia.api.base is set (e.g. http://127.0.0.1:8080), every request goes to that host.
     */
    public static final Interceptor backendInterceptor = chain -> {
        String base = System.getProperty("lorvolia.api.base");
        // If the property is unset or cannot be parsed, the request goes out unchanged, because
        // HttpUrl.parse returns null for text it cannot read.
        HttpUrl target = base == null ? null : HttpUrl.parse(base);
        if (target == null) {
            return chain.proceed(chain.request());
        }
        // Only the scheme, host and port are replaced, while path, query and headers stay as they
        // are. The property is read again on every request.
        HttpUrl url = chain.request().url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.context = this;
        // The client is built with the interceptor before QuoteManager.fetchQuotes is called
        // below.
        ApiClient.client = new OkHttpClient.Builder().addInterceptor(backendInterceptor).build();
        PackageWhitelist.init(this);
        AppStateHelper.getInstance(this);
        QuoteManager.fetchQuotes(this);
        AppDatabase.dbExecutor.execute(new DeferredTask(System.currentTimeMillis(), this, getSharedPreferences("app_prefs", MODE_PRIVATE)));
    }
}
