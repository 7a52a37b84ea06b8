package com.belribex.lolicam;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Host of a RendererCallback: either a GLSurfaceView (view) or, with no view, an offscreen pbuffer
 * of width x height driven by its own RenderThread. FilterRenderer sets the fields and starts it
 * the way GLSurfaceView.setRenderer would.
 */
public class GlHost {

    public int width;
    public int height;
    public Object view;
    public boolean preserveEglContext;
    public int glesVersion;
    public boolean eglConfigDisabled;
    public RendererCallbackWrapper wrapper;
    public RenderThread renderThread;
    public final WeakReference<GlHost> owner = new WeakReference<>(this);
    public boolean resumed;
    public boolean paused;

    /** Like GLSurfaceView: the renderer may be set only once. */
    public void checkState() {
        if (renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    /** GL work is posted to the render thread, so these calls must not come from it. */
    public void checkThread() {
        if (renderThread != null && Thread.currentThread() == renderThread.pbuffer.thread) {
            throw new IllegalStateException("Can not be called on the render thread.");
        }
    }

    /** Runs r on the GL thread, after everything posted before it. */
    public void post(Runnable r) {
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).queueEvent(r);
        } else {
            renderThread.pbuffer.queueEvent(r);
        }
    }

    /** The surface size is forgotten, so the next setSize reports it to the renderer again. */
    public void detachRenderer() {
        if (wrapper != null) {
            wrapper.surfaceWidth = 0;
            wrapper.surfaceHeight = 0;
        }
    }

    /** What the host calls on the GL thread. */
    public interface RendererCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onSurfaceDestroyed();
    }

    /**
     * Passes calls on to the callback, creating it once and reporting a size only when it changed.
     */
    public static class RendererCallbackWrapper implements RendererCallback {
        public final RendererCallback callback;
        public boolean created;
        public int surfaceWidth;
        public int surfaceHeight;

        public RendererCallbackWrapper(RendererCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSurfaceCreated() {
            if (!created) {
                created = true;
                callback.onSurfaceCreated();
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            if (width != surfaceWidth || height != surfaceHeight) {
                surfaceWidth = width;
                surfaceHeight = height;
                callback.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onDrawFrame() {
            if (created) {
                callback.onDrawFrame();
            }
        }

        @Override
        public void onSurfaceDestroyed() {
            if (created) {
                created = false;
                callback.onSurfaceDestroyed();
            }
        }
    }

    /**
     * Offscreen render loop on a PbufferSurface.GlRenderThread. It draws on requestRender, or
     * continuously in RENDERMODE_CONTINUOUSLY, and not while paused.
     */
    public static class RenderThread {
        public final WeakReference<GlHost> owner;
        public PbufferSurface.GlRenderThread pbuffer;
        public int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        public boolean threadPaused;
        public boolean loopPaused;
        public boolean exited;

        public RenderThread(WeakReference<GlHost> owner) {
            this.owner = owner;
        }

        /** Creates the pbuffer and its context; the callback is created and sized on the GL thread. */
        public void start() {
            GlHost host = owner.get();
            pbuffer = new PbufferSurface.GlRenderThread(host.width, host.height, null);
            pbuffer.setRenderer2(new GlViewRenderer(host));
        }

        public void setRenderMode(int mode) {
            renderMode = mode;
            if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                requestRender();
            }
        }

        public void requestRender() {
            if (exited) {
                return;
            }
            pbuffer.handler.post(new Runnable() {
                @Override
                public void run() {
                    GlHost host = owner.get();
                    if (host == null || exited || threadPaused || loopPaused) {
                        return;
                    }
                    host.wrapper.onDrawFrame();
                    if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                        requestRender();
                    }
                }
            });
        }

        public void setSize(final int width, final int height) {
            pbuffer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GlHost host = owner.get();
                    if (host != null) {
                        host.wrapper.onSurfaceChanged(width, height);
                    }
                }
            });
        }

        public void resumeThread() {
            if (threadPaused) {
                threadPaused = false;
                // While the loop is paused too, resumeLoop restarts the draws.
                if (!loopPaused) {
                    requestRender();
                }
            }
        }

        public void resumeLoop() {
            loopPaused = false;
            requestRender();
        }

        public void pauseThread() {
            threadPaused = true;
        }

        public void pauseLoop() {
            loopPaused = true;
        }

        /** Destroys the callback's GL objects and the pbuffer, then ends the thread. */
        public void requestExit() {
            if (exited) {
                return;
            }
            pbuffer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    exited = true;
                    GlHost host = owner.get();
                    if (host != null) {
                        host.wrapper.onSurfaceDestroyed();
                    }
                }
            });
            pbuffer.scheduleRelease();
        }
    }

    /**
     * EGL setup for the GLSurfaceView branch: an RGBA8888 config renderable by the given GLES
     * version, a context of that version and a plain window surface.
     */
    public static class EglConfigFactory implements GLSurfaceView.EGLConfigChooser,
            GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory {
        public final int version;

        public EglConfigFactory(int version) {
            this.version = version;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE,
                    version >= 3 ? 0x40 : EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                throw new IllegalArgumentException("No EGL config for GLES " + version);
            }
            return configs[0];
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE});
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }
}
