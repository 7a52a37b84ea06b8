/*
 * Lazily created shared executor bound to a main-looper Handler; execute runs a command at once
 * when it is called on that thread, so the command finishes before execute returns, and otherwise
 * queues it on the handler.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

import com.facebook.common.executors.HandlerExecutorServiceImpl;

/**
 * 主线程执行器
 */
public class MainThreadExecutor extends HandlerExecutorServiceImpl {

    public static MainThreadExecutor instance = null;

    public MainThreadExecutor() {
        super(new Handler(Looper.getMainLooper()));
    }

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            instance = new MainThreadExecutor();
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        boolean mainThread = isHandlerThread();
        if (mainThread) {
            command.run(); // 在主线程，直接执行
        } else {
            super.execute(command); // 不在主线程，就提交到主线程的队列
        }
    }
}
