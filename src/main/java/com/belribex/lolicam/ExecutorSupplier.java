/*
 * Chooses once, at class load, how new executors run tasks. On Android each executor posts tasks
 * to the main thread; elsewhere each call returns a fresh cached thread pool.
 */
package com.belribex.lolicam;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorSupplier {
    public static final ExecutorSupplier instance;

    static {
        ExecutorSupplier executorSupplier;
        try {
            // Fails off Android, where the plain thread pool is used instead
            Class.forName("android.os.Build");
            int sdkInt = Build.VERSION.SDK_INT;
            executorSupplier = new MainThreadExecutorSupplier();
        } catch (ClassNotFoundException e) {
            executorSupplier = new ExecutorSupplier();
        }
        instance = executorSupplier;
    }

    public Executor newExecutor() {
        // Each call creates a new pool rather than sharing one.
        return Executors.newCachedThreadPool();
    }

    public static class MainThreadExecutorSupplier extends ExecutorSupplier {
        @Override
        public Executor newExecutor() {
            return new MainThreadExecutor();
        }

        public static class MainThreadExecutor implements Executor {
            public final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                // Posting always queues the task for a later pass of the main looper, even when
                // execute is called from the main thread.
                handler.post(runnable);
            }
        }
    }
}
