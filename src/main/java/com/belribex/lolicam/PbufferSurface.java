/*
 * Renders OpenGL ES 2.0 off screen into a fixed-size EGL pbuffer on a dedicated HandlerThread.
 * GlRenderThread owns that thread, its Handler and all EGL state. setRenderer2 posts EGL setup and
 * the renderer's surface callbacks, and every later task (queued events, render requests,
 * ReleaseTask) is posted to the same Handler, so these run in posting order after setup.
 * PbufferSurface checks its destroyed flag, and that a render thread and renderer exist, before
 * forwarding any work.
 */
package com.belribex.lolicam;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PbufferSurface {
    public GlRenderThread glRenderThread;
    public int width;
    public int height;
    /**
     * Once true, queueEvent and requestRender throw and finalize posts no release.
     */
    public boolean destroyed;

    public PbufferSurface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void queueEvent(Runnable runnable) {
        if (destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (glRenderThread == null) {
            throw new IllegalStateException(
                    "queueEvent can only be called after setRenderer(Renderer r).");
        }
        glRenderThread.queueEvent(runnable);
    }

    public void requestRender() {
        if (destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (glRenderThread == null) {
            throw new IllegalStateException(
                    "requestRender can only be called after setRenderer(Renderer r).");
        }
        if (glRenderThread.renderer == null) {
            throw new IllegalStateException(
                    "requestRender can only be called after setRenderer(Renderer r).");
        }

        // This is posted behind the setup task from setRenderer2, so it runs only after the
        // pbuffer context has been made current on the GL thread.
        glRenderThread.handler.post(new RenderRunnable(glRenderThread));
    }

    // Releases the EGL resources if this surface was never destroyed.
    @Override
    public void finalize() throws Throwable {
        try {
            // A release is posted only when a renderer was set, because the EGL fields that
            // ReleaseTask uses are filled in only by the setup task that setRenderer2 posts.
            if (!destroyed && glRenderThread != null) {
                GlRenderThread renderThread = glRenderThread;
                if (renderThread.renderer != null) {
                    renderThread.handler.post(new ReleaseTask(renderThread));
                }
            }
        } finally {
            // Sits in finally so the superclass finalizer still runs if posting the release
            // throws.
            super.finalize();
        }
    }

    /** Creation options of a render thread; the pbuffer takes its config from initEgl alone. */
    public static class Options {
    }

    public static class GlRenderThread {
        public HandlerThread thread = new HandlerThread("GLHandlerThread");
        public Handler handler;

        public EGL10 egl;
        public EGLDisplay eglDisplay;
        public EGLContext eglContext;
        public EGLSurface eglSurface;
        public EGLConfig[] eglConfigs;
        public EGLConfig eglConfig;
        public GL10 gl;

        public int pbufferWidth;
        public int pbufferHeight;
        public GLSurfaceView.Renderer renderer;

        public GlRenderThread(int width, int height, Options options) {
            // The thread must be started first, because HandlerThread.getLooper returns null for a
            // thread that is not alive.
            thread.start();
            handler = new Handler(thread.getLooper());
            this.pbufferWidth = width;
            this.pbufferHeight = height;
        }

        /**
         * Accepts exactly one non-null renderer. The field is set at once on the caller's thread,
         * so queueEvent and requestRender pass their checks right away, while EGL setup happens
         * later on the GL thread.
         */
        public void setRenderer2(GLSurfaceView.Renderer renderer) {
            if (renderer == null) {
                throw new IllegalStateException("setRenderer renderer can not be null.");
            }
            if (this.renderer != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }

            this.renderer = renderer;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // All EGL objects are created on the GL thread, because a context is current
                    // only on the thread that made it current, and every later task runs there
                    // too.
                    initEgl();

                    int[] surfaceAttribs = new int[]{
                            EGL10.EGL_WIDTH, pbufferWidth,
                            EGL10.EGL_HEIGHT, pbufferHeight,
                            EGL10.EGL_NONE
                    };

                    eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs);
                    // Binds the pbuffer as both draw and read surface, so GL calls in the renderer
                    // callbacks and in later tasks target it.
                    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                    GlRenderThread.this.renderer.onSurfaceCreated(gl, eglConfig);
                    // Called once, right after onSurfaceCreated, with the pbuffer size from the
                    // constructor.
                    GlRenderThread.this.renderer.onSurfaceChanged(gl, pbufferWidth, pbufferHeight);
                }
            });
        }

        /**
         * Releases EGL on the GL thread and waits until that thread has ended.
         */
        public void requestExitAndWait() {
            handler.post(new ReleaseTask(this));
            try {
                // join returns once ReleaseTask quits the looper. By then the tasks queued ahead
                // of the release and the release itself have run.
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it; the release may
                // still be pending at that point.
                Thread.currentThread().interrupt();
            }
        }

        public void scheduleRelease() {
            // Without a renderer no setup was posted and egl is still null, so a posted
            // ReleaseTask would fail on the GL thread.
            if (renderer == null) {
                return;
            }

            handler.post(new ReleaseTask(this));
        }

        public void queueEvent(final Runnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException("r must not be null");
            }
            if (renderer == null) {
                throw new IllegalStateException(
                        "queueEvent can only be called after setRenderer(Renderer r).");
            }

            // The runnable runs on the GL thread in posting order, after the setup that
            // setRenderer2 had to post first, so the pbuffer context is current.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }

        public final void initEgl() {
            // Get an EGL instance
            this.egl = (EGL10) EGLContext.getEGL();

            // Get to the default display.
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            // We can now initialize EGL for that display
            int[] version = new int[2];
            egl.eglInitialize(eglDisplay, version);

            // get the number of configurations
            // we want an ES 2.0 renderable RGBA8888 config with no depth or stencil buffers
            int[] configAttribs = {
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            int[] num_config = new int[1];
            // The first call passes a null array only to learn how many configs match; the second
            // call fills an array of that size.
            egl.eglChooseConfig(eglDisplay, configAttribs, null, 0, num_config);
            int numConfigs = num_config[0];

            eglConfigs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(eglDisplay, configAttribs, eglConfigs, numConfigs, num_config);
            // Takes the first match. If nothing matches, the array is empty and this index throws
            // ArrayIndexOutOfBoundsException on the GL thread.
            eglConfig = eglConfigs[0];

            // Requests an ES 2 context to match EGL_OPENGL_ES2_BIT in the config. The EGL14
            // constants are used because EGL10 has no EGL_CONTEXT_CLIENT_VERSION.
            int[] contextAttrs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };

            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
            // This GL10 handle is what the renderer callbacks receive.
            gl = (GL10) eglContext.getGL();
        }
    }
}
