/*
 * Runs background work on one lazily created single-thread executor, so tasks run one at a time in
 * the order they are queued. enqueue starts a task and returns nothing, while the submit methods
 * return a Future that holds the result or the thrown exception.
 */
package com.solbetia.xcfd.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程管理器
 */
public class ThreadManager {

    private static ExecutorService threadPool;

    /**
     * 线程队列，将线程元素添加到队列尾部
     *
     * @param r
     */
    public static void enqueue(Runnable r) {
        if (threadPool == null) {
            threadPool = Executors.newSingleThreadExecutor();
        }

        threadPool.execute(r);
    }

    /**
     * 线程队列，将线程元素添加到队列尾部
     *
     * @param r
     */
    public static Future submit(Callable r) {
        if (threadPool == null) {
            threadPool = Executors.newSingleThreadExecutor();
        }

        return threadPool.submit(r);
    }

    /**
     * 线程队列，将线程元素添加到队列尾部
     *
     * @param r
     */
    public static Future submit(Runnable r) {
        if (threadPool == null) {
            threadPool = Executors.newSingleThreadExecutor();
        }

        // For a Runnable, Future.get returns null once the task finishes.
        return threadPool.submit(r);
    }

}
