package com.bradavan.dtcloud.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * post runs a task on the main thread (callbacks to the app, and code that needs a Looper such as a
 * CountDownTimer); execute runs it in order on one background thread (notices and blocking work).
 */
public class AsyncExecutor {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService background = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dtcloud-async");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void execute(Runnable runnable) {
        background.execute(runnable);
    }
}
