/*
 * Keeps a process-wide pool of quote strings and returns random ones, or a fixed line when the
 * pool is empty. Quotes come from the "cachedQuotes" preference through loadCachedQuotes, or from
 * a BackgroundTask run on the single-thread executor. setQuotes replaces the whole list and resets
 * lastIndex. The fetching flag is checked and set under the class lock, so fetchQuotes does not
 * queue a second task while one is pending.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvolia.app.BackgroundTask;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public abstract class QuoteManager {
    public static ArrayList<String> quotes = new ArrayList<>();
    public static int lastIndex = -1;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static volatile boolean fetching = false;

    
    /**
     * Example: with three quotes and lastIndex 1, a draw of 1 moves to 2, so the same quote never
     * appears twice in a row. With a single quote, index 0 is always returned.
     */
    public static synchronized String nextQuote() {
        if (quotes.isEmpty()) return "这一刻，值得再想一秒";
        int size = quotes.size();
        Random random = new Random();
        int next = random.nextInt(size);
        if (size > 1 && next == lastIndex) {
            next = (next + 1) % size;
        }
        lastIndex = next;
        return quotes.get(next);
    }

    
    public static void fetchQuotes(Context context) {
        synchronized (QuoteManager.class) {
            // Skips the fetch when one is pending or when quotes are already loaded.
            if (fetching || !quotes.isEmpty()) return;
            fetching = true;
        }
        executor.execute(new BackgroundTask(context, 1));
    }

    
    public static void loadCachedQuotes(Context context) {
        // Quotes already in memory take precedence over the cache. A corrupt cache is ignored and
        // leaves the pool empty.
        if (!quotes.isEmpty()) return;
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        String cached = prefs.getString("cachedQuotes", "[]");
        try {
            JSONArray array = new JSONArray(cached);
            setQuotes(array);
        } catch (Exception ignored) {}
    }

    
    public static void resetQuotes(Context context) {
        synchronized (QuoteManager.class) {
            quotes.clear();
            lastIndex = -1;
            // A pending fetch is left to finish; otherwise a new fetch starts.
            if (fetching) return;
        }
        fetchQuotes(context);
    }

    
    public static synchronized void setQuotes(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i, ""));
        }
        quotes = list;
        lastIndex = -1;
    }
}
