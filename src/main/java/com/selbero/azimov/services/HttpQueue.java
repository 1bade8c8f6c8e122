package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs HttpRequests one after the other on a background thread, in the order they were added.
 */
public final class HttpQueue {

    private static final ExecutorService sQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpQueue");
            t.setDaemon(true);
            return t;
        }
    });

    private HttpQueue() {
    }

    public static void addTask(final HttpRequest request) {
        sQueue.execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }
}
