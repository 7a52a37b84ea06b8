package com.belribex.lolicam;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView.Renderer that passes the surface calls on to a GlHost's callback; also what the
 * host's offscreen RenderThread installs on its pbuffer.
 */
public class GlViewRenderer implements GLSurfaceView.Renderer {
    public final GlHost host;

    public GlViewRenderer(GlHost host) {
        this.host = host;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        host.wrapper.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        host.wrapper.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        host.wrapper.onDrawFrame();
    }
}
