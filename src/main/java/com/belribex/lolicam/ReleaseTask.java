/*
 * Tears down a GlRenderThread's EGL state and stops its thread, and must run on that thread's
 * Handler. It unbinds the context, destroys the surface and context, terminates the display, and
 * then drops pending messages and quits the looper.
 */
package com.belribex.lolicam;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class ReleaseTask implements Runnable
{
    public final PbufferSurface.GlRenderThread glThread;
    
    public ReleaseTask(final PbufferSurface.GlRenderThread glThread) {
        this.glThread = glThread;
    }
    
    @Override
    public void run() {
        // Unbinding first means the surface and context below are destroyed now rather than once
        // they stop being current.
        this.glThread.egl.eglMakeCurrent(this.glThread.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        this.glThread.egl.eglDestroySurface(this.glThread.eglDisplay,(EGLSurface) this.glThread. eglSurface);
        this.glThread.egl.eglDestroyContext(this.glThread.eglDisplay, this.glThread.eglContext);
        this.glThread.egl.eglTerminate(this.glThread.eglDisplay);
        if (this.glThread.handler != null) {
            // Drops any queued render or event tasks so that none of them touch the destroyed EGL
            // objects.
            this.glThread.handler.removeCallbacksAndMessages(null);
        }
        if (this.glThread.thread != null) {
            // Quitting the looper ends the thread, which lets requestExitAndWait's join return.
            this.glThread.thread.quit();
            this.glThread.thread.interrupt();
        }
    }
}
