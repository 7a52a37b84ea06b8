package com.belribex.lolicam;

/**
 * Centralizes the parameters needed to satisfy the dispatch interface, and runs the dispatcher
 *
 * 封装需要的执行
 */
public class DispatchTask implements Runnable {

    /**
     * Both fields are final, so the task runs exactly the pair it was built with.
     */
    public final AdjustParams event;
    public final CameraFilterRenderer dispatcher;

    public DispatchTask(CameraFilterRenderer adjustDispatcher, AdjustParams event) {
        this.dispatcher = adjustDispatcher;
        this.event = event;
    }


    /**
     * Runs applyAdjustments on whichever thread executes this task.
     */
    @Override
    public void run() {
        dispatcher.applyAdjustments(event);
    }
}
