package com.lorvolia.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared single-thread executor for tasks that all run sequentially
 * on a background thread.
 */
public abstract class TaskExecutor {

    /**
     * One thread, so submitted tasks never overlap and run in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
