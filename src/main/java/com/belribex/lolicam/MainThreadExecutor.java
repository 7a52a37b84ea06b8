package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行器
 */
public class MainThreadExecutor extends HandlerExecutor {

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
        boolean mainThread = Thread.currentThread() == handler.getLooper().getThread();
        if (mainThread) {
            command.run(); // 在主线程，直接执行
        } else {
            handler.post(command); // 不在主线程，就提交到主线程的队列
        }
    }
}
