/*
 * Two independent single-thread executors: each runs its tasks one at a time in submission order,
 * and neither waits on the other.
 */
package com.lorvolia.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background single-thread executors.
 */
public abstract class BackgroundExecutors {

    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    public static final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
}
