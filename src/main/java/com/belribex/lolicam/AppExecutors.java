/*
 * Holds one shared pair of executors: a background pool chosen by runtime, and an inline executor
 * that runs a task on the calling thread until nesting gets too deep and then passes it to that
 * pool. The nesting count is kept per thread. It is raised before each task and lowered in a
 * finally block, so it stays balanced even when a task throws.
 */
package com.belribex.lolicam;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {

    public static final AppExecutors instance = new AppExecutors();
    public final ExecutorService backgroundExecutor;
    public final Executor inlineExecutor;

    public AppExecutors() {
        String javaRuntimeName = System.getProperty("java.runtime.name");
        // The name is lower-cased under Locale.US so the device locale can't change the match. A
        // missing property falls through to the cached pool.
        if (javaRuntimeName != null && javaRuntimeName.toLowerCase(Locale.US).contains("android")) {
            backgroundExecutor = AndroidExecutors.createAndroidExecutor();
        } else {
            backgroundExecutor = Executors.newCachedThreadPool();
        }
        Executors.newSingleThreadScheduledExecutor();
        inlineExecutor = new DepthLimitedExecutor();
    }

    public static class DepthLimitedExecutor implements Executor {
        private static final int MAX_DEPTH = 15;
        /**
         * Nesting count per thread. Null counts as zero, and decrementDepth removes the entry when
         * the count returns to zero.
         */
        public ThreadLocal<Integer> depth = new ThreadLocal<>();

        // Runs inline until nesting passes MAX_DEPTH, then hands off to the background pool.
        @Override
        public void execute(Runnable command) {
            Integer currentDepth = depth.get();
            if (currentDepth == null) {
                currentDepth = 0;
            }
            depth.set(++currentDepth);
            try {
                // Example: the sixteenth nested execute call on one thread sees depth 16 > 15, so
                // it queues the command instead of recursing further.
                if (currentDepth > MAX_DEPTH) {
                    instance.backgroundExecutor.execute(command);
                } else {
                    command.run();
                }
            } finally {
                decrementDepth();
            }
        }

        /**
         * Returns the depth after lowering it.
         */
        public final int decrementDepth() {
            Integer currentDepth = depth.get();
            if (currentDepth == null) {
                currentDepth = 0;
            }
            int newDepth = --currentDepth;
            if (newDepth == 0) {
                depth.remove();
            } else {
                depth.set(currentDepth);
            }
            return newDepth;
        }
    }
}
