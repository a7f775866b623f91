package com.lorvolia.app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App 级别的线程工具类，统一管理单线程池和主线程 Handler。
 */
public abstract class ThreadUtils {

    /** 单线程池，任务串行执行 */
    public static final ExecutorService ioExecutor =
            Executors.newSingleThreadExecutor();

    /** 主线程 Handler，用于跨线程回调到 UI 线程 */
    public static final Handler mainHandler =
            new Handler(Looper.getMainLooper());
}
