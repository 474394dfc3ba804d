/*
 * Shares static executors and AsyncTask helpers across the code. It holds one writer thread, two
 * reader threads, a message-handler pool sized to the CPU count, and three network pools sized
 * from SIZE_FACTOR. execute starts a task on AsyncTask's thread pool from Honeycomb on, and falls
 * back to plain execute on earlier releases. get does the same but blocks the caller until the
 * result is ready.
 */
package com.teldaren.extra.common.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorPool {

    public static final String TAG = "ExecutorPool";
    public static final Executor WRITE_MESSAGE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "write_message");
        }
    });
    private static final int READ_CORE_POOL_SIZE = 2;
    public static final Executor READ_MESSAGE = Executors.newFixedThreadPool(READ_CORE_POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "read_message");
        }
    });

    private static final int MESSAGE_HANDLER_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    public static final Executor MESSAGE_HANDLER = Executors.newFixedThreadPool(MESSAGE_HANDLER_POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "message_handler");
        }
    });

    private static int SIZE_FACTOR = 2;

    static {
        try {
            int cpuCount = Runtime.getRuntime().availableProcessors();

            if (cpuCount > SIZE_FACTOR)
                SIZE_FACTOR = cpuCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With 8 CPUs, a pool has 8 core and 16 maximum threads, and with 1 CPU it has 2 and 4.
     * Threads beyond the core count start only when the 10000-slot queue is full. Once it is full
     * and all threads are busy, the oldest queued task is dropped.
     */
    public static final ThreadPoolExecutor PRIVATE_NETWORK = new ThreadPoolExecutor(SIZE_FACTOR, SIZE_FACTOR * 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(10000), new ThreadPoolExecutor.DiscardOldestPolicy());
    public static final ThreadPoolExecutor PRIVATE_REPONSE_NETWORK = new ThreadPoolExecutor(SIZE_FACTOR, SIZE_FACTOR * 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(10000), new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final ThreadPoolExecutor NETWORK = new ThreadPoolExecutor(SIZE_FACTOR, SIZE_FACTOR * 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(10000), new ThreadPoolExecutor.DiscardOldestPolicy());

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (params.length > 0) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                // With no parameters, a null array is passed instead of the empty varargs array.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (P[]) null);
            }
        } else {
            task.execute(params);
        }
    }

    /**
     * Returns null after an interrupt or a task failure, and both are only printed, so null does
     * not by itself tell a failure from a null result.
     */
    public static <P, T extends AsyncTask<P, ?, R>, R> R get(T task, P... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (params.length > 0) {
                    return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get();
                } else {
                    return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (P[]) null).get();
                }
            } else {
                return task.execute(params).get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
}
