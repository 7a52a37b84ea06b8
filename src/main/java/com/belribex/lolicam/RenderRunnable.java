/*
 * Runnable that draws one frame by calling the holder's renderer onDrawFrame with the holder's GL
 * object.
 */
package com.belribex.lolicam;

public class RenderRunnable implements Runnable {

	public final PbufferSurface.GlRenderThread holder;

	public RenderRunnable(PbufferSurface.GlRenderThread holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		holder.renderer.onDrawFrame(holder.gl);
	}
}
