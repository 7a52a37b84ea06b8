/*
 * A Task holds a single outcome: a result, an error or cancellation. The outcome is set once under
 * lock by trySetResult, trySetError or trySetCancelled, and each of these wakes threads waiting on
 * the lock and runs the queued continuations. continueWith either queues a wrapper, which later
 * schedules the continuation through runContinuation, or schedules it at once if the task is
 * already complete. In both cases it returns the task of a TaskCompletionSource that
 * AsyncTaskRunner completes. forResult hands out shared instances for null and booleans, and call
 * runs a Callable on an executor. An executor that refuses work turns the returned task into an
 * ExecutorException failure.
 */
package com.belribex.lolicam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class Task<TResult> {

    /**
     * Taken from AppExecutors.inlineExecutor; it is the executor used by the one-argument
     * continueWith.
     */
    public static final Executor uiExecutor;

    static {
        AppExecutors executors = AppExecutors.instance;
        ExecutorService backgroundExecutor = executors.backgroundExecutor;
        uiExecutor = executors.inlineExecutor;
        Executor mainThread = AndroidExecutors.instance.mainExecutor;
    }
    /**
     * Shared tasks, already complete, that forResult returns for null, true and false, so these
     * values never allocate a new task.
     */
    public static Task<?> nullTask = new Task<Object>(null);
    public static Task<Boolean> trueTask = new Task<Boolean>(Boolean.valueOf(true));
    public static Task<Boolean> falseTask = new Task<Boolean>(Boolean.valueOf(false));

    static {
        // A cancelled task is built here but not kept.
        new Task<Boolean>(true);
    }
    /**
     * Guards every mutable field below, and is also what completion methods notify.
     */
    public final Object lock = new Object();
    public boolean cancelled;
    public boolean completed;
    public TResult result;
    public Exception error;
    /**
     * Set when getError returns a non-null error; trySetError resets it to false before running
     * continuations.
     */
    public boolean errorObserved;
    /**
     * Dropped the first time a non-null error is read, after its presenter is set to null.
     */
    public PresenterHolder registration;
    /**
     * Filled by continueWith while the task is incomplete, then set to null by runContinuations
     * once the task completes.
     */
    public List<Continuation<TResult, Void>> continuations = new ArrayList<>();

    public Task() {}

    public Task(TResult result) {
        trySetResult(result);
    }

    /**
     * true completes the task as cancelled; false completes it with a null result.
     */
    public Task(boolean cancelled) {
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * A fresh task is never complete, so trySetError succeeds here.
     */
    public static <TResult> Task<TResult> forError(Exception error) {
        Task<TResult> task = new Task<>();
        if (!task.trySetError(error)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }

        return task;
    }


    public Exception getError() {
        synchronized (this.lock) {
            if (error != null) {
                this.errorObserved = true;
                if (registration != null) {
                    registration.presenter = null;
                    registration = null;
                }
            }
            return error;
        }
    }

    public TResult getResult() {
        synchronized (this.lock) {
            return result;
        }
    }

    public boolean isCancelled() {
        synchronized (this.lock) {
            return cancelled;
        }
    }

    public boolean isCompleted() {
        synchronized (this.lock) {
            return completed;
        }
    }

    /**
     * Goes through getError, so merely checking for a fault marks the error observed and clears
     * registration.
     */
    public boolean isFaulted() {
        synchronized (this.lock) {
            return getError() != null;
        }
    }

    /**
     * Runs with the lock held by the completion methods. Each queued continuation only schedules
     * work on an executor. A RuntimeException stops the remaining continuations, and checked
     * exceptions are wrapped. Because completed is already true and continueWith checks it under
     * the same lock, nothing can be added after the list is set to null.
     */
    public final void runContinuations() {
        synchronized (lock) {
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            continuations = null;
        }
    }

    /**
     * The first completion of any kind wins; later calls return false and change nothing.
     */
    public boolean trySetCancelled() {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }

            this.completed = true;
            this.cancelled = true;

            this.lock.notifyAll();
            this.runContinuations();
            return true;
        }
    }

    /**
     * forResult(true) returns trueTask and forResult(null) returns nullTask, while forResult("a")
     * builds and completes a new task.
     */
    public static <TResult> Task<TResult> forResult(TResult value) {
        if (value == null) {
            return (Task<TResult>) nullTask;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? (Task<TResult>) trueTask
                    : (Task<TResult>) falseTask;
        }

        Task<TResult> task = new Task<>();
        if (!task.trySetResult(value)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }

        return task;
    }

    /**
     * The Callable runs inside a CallableRunnable on the executor; if the executor refuses it, the
     * returned task fails with an ExecutorException wrapping the cause.
     */
    public static <TResult> Task<TResult> call(final Callable<TResult> callable,
            Executor executor) {
        final TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        try {
            executor.execute(new CallableRunnable(tcs, callable));
        } catch (Exception e) {
            tcs.setException(new ExecutorException(e));
        }
        return tcs.task;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation, final Executor executor,
            EmptyPlaceholder ct) {
        boolean completed;
        final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<>();
        // Checking completion and adding the wrapper under one lock means the task cannot complete
        // in between, which would leave the continuation queued on a list that is never run again.
        synchronized (this.lock) {
            completed = this.isCompleted();
            if (!completed) {
                this.continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        runContinuation(tcs, continuation, task, executor);
                        return null;
                    }
                });
            }
        }
        // An already completed task has its continuation scheduled outside the lock.
        if (completed) {
            try {
                executor.execute(new AsyncTaskRunner(tcs, continuation, this));
            } catch (Exception e) {
                tcs.setException(new ExecutorException(e));
            }
        }

        return tcs.task;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        return continueWith(continuation, uiExecutor, null);
    }

    public static <TContinuationResult, TResult> void runContinuation(
            final TaskCompletionSource<TContinuationResult> tcs,
            final Continuation<TResult, TContinuationResult> continuation, final Task<TResult> task,
            Executor executor) {
        try {
            executor.execute(new AsyncTaskRunner(tcs, continuation, task));
        } catch (Exception e) {
            tcs.setException(new ExecutorException(e));
        }
    }

    /**
     * Stores the result and marks completion in one locked step, then notifies waiters and runs
     * continuations while still holding the lock.
     */
    public boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }

            this.completed = true;
            this.result = result;

            this.lock.notifyAll();
            this.runContinuations();
            return true;
        }
    }

    /**
     * errorObserved is reset before continuations run, so it becomes true again only when getError
     * or isFaulted is called.
     */
    public boolean trySetError(Exception error) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }

            this.completed = true;
            this.error = error;
            this.errorObserved = false;

            this.lock.notifyAll();
            this.runContinuations();
            if (!this.errorObserved) {
            }
            return true;
        }
    }
}
