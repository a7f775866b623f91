/*
 * Shares loaded drawables across callers: loadDrawable answers from an LRU cache, otherwise marks
 * the key pending and hands a PostedTask to a three-thread pool. Callers receive a mutable copy,
 * so changing it leaves the cached instance intact.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lorvolia.app.PostedTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享的 Drawable 缓存。
 *
 * <p>加载路径：先查缓存 → 未命中则交给后台线程池加载。
 */
public abstract class DrawableCache {

    /**
     * No size function is overridden, so the limit is 50 entries.
     */
    public static final LruCache<String, Drawable> drawableCache = new LruCache<>(50);
    public static final java.util.concurrent.ConcurrentHashMap.KeySetView<String, Boolean> pendingUrls = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public static final ExecutorService loadExecutor = Executors.newFixedThreadPool(3);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 返回 Drawable 的可变副本 */
    public static Drawable mutableCopy(Drawable d) {
        if (d == null) return null;
        android.graphics.drawable.Drawable.ConstantState cs = d.getConstantState();
        // Without a constant state the drawable itself is returned, so that one instance is
        // shared.
        return cs != null ? cs.newDrawable().mutate() : d;
    }

    /**
     * 通过缓存获取 Drawable 并交给回调；同一键正在加载时不重复提交。
     *
     * @param context  Context
     * @param url      缓存键
     * @param target   接收 Drawable 的回调
     */
    public static void loadDrawable(Context context, String url, IconCallback target) {
        Drawable cached = drawableCache.get(url);
        if (cached != null) {
            target.applyDrawable(mutableCopy(cached));
            return;
        }
        // While a key is pending, later calls return without calling target at all, so their
        // callbacks never fire from this call.
        if (pendingUrls.contains(url)) return;
        pendingUrls.add(url);
        loadExecutor.execute(new PostedTask(context, url, target, 5));
    }

}
