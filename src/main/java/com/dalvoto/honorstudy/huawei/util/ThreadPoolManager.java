package com.dalvoto.honorstudy.huawei.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared worker pool: tasks handed to addTask run off the main thread. Screens may also
 * take a named single-thread pool of their own, which shutdownAll ends.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newFixedThreadPool(5);
    private final Map<String, ExecutorService> namedPools = new HashMap<String, ExecutorService>();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }

    /** The pool of this name, made on first use. */
    public synchronized ExecutorService getAndCreateThreadPool(String name) {
        ExecutorService named = namedPools.get(name);
        if (named == null || named.isShutdown()) {
            named = Executors.newSingleThreadExecutor();
            namedPools.put(name, named);
        }
        return named;
    }

    /** Ends every named pool; the shared pool keeps running. */
    public synchronized void shutdownAll() {
        for (ExecutorService named : namedPools.values()) {
            named.shutdown();
        }
        namedPools.clear();
    }
}
