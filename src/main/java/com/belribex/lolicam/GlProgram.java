/*
 * Wraps a linked shader program with the locations of its two vertex attributes and its
 * inputImageTexture and resolution uniforms. draw2 binds the program, points both attributes at
 * the caller's buffers and samples the input texture on unit 0. It then uploads resolution,
 * optionally targets a framebuffer, draws a quad, reads the pixels back and unbinds everything it
 * bound.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class GlProgram {

	/**
	 * 着色器程序。
	 */
	public final int program;

	/**
	 * 顶点坐标属性。
	 */
	public final int positionAttribute;

	/**
	 * 纹理坐标属性。
	 */
	public final int textureCoordAttribute;

	/**
	 * 纹理目标类型（GLES20.GL_TEXTURE_2D）
	 */
	public final int textureTarget;

	/**
	 * 名为“inputImageTexture”的纹理采样器的位置。
	 */
	public final int inputTextureUniform;

	/**
	 * 名为“resolution”的 uniform 的位置。
	 */
	public final int resolutionUniform;

	/**
	 * 是否已释放。
	 */
	public boolean released;

	/**
	 * Uploaded as one two-float vector on every draw2 call, so callers write it before drawing.
	 */
	public float[] resolution = new float[2];

	/**
	 * 初始化用于渲染纹理帧的顶点和片段着色器。
	 */
	public GlProgram(String vertexShaderSource, String fragmentShaderSource) {
		textureTarget = GLES20.GL_TEXTURE_2D;

		// 初始化着色器。
		program = AppUtils.createProgram(vertexShaderSource, fragmentShaderSource);

		// 搜索指向顶点着色器程序属性参数的指针。
		positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");// 得到顶点着色器a_Position对象的位置
		textureCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

		inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");

		// A location of -1 means the uniform is absent or unused in the shader, and GL silently
		// ignores glUniform calls on -1.
		resolutionUniform = GLES20.glGetUniformLocation(program, "resolution");
	}

	/**
	 * 绘制纹理，并把绘制结果的像素读取到 outPixels 中。
	 * 
	 * @param textureId:
	 *            输入纹理的 id。
	 * @param position:
	 *            顶点坐标缓冲。
	 * @param textureCoords:
	 *            纹理坐标缓冲。
	 * @param width:
	 *            输出宽度。
	 * @param height:
	 *            输出高度。
	 * @param outputTexture:
	 *            后处理时返回的输出纹理 id。
	 * @param framebuffer:
	 *            后处理时绑定的帧缓冲 id。
	 * @param outPixels:
	 *            接收像素的缓冲。
	 * @return 输出纹理 ID。
	 */
	public int draw2(int textureId, FloatBuffer position, FloatBuffer textureCoords, int width, int height,
			int outputTexture, int framebuffer, ByteBuffer outPixels) {
		if (released) {
			throw new IllegalStateException("GL program has been released.");
		}
		if (position == null) {
			throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
		}
		if (textureCoords == null) {
			throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
		}

		// Both ids must be set for a post-processing pass; for example, outputTexture 5 with
		// framebuffer -1 draws into whatever framebuffer is already bound and returns textureId.
		boolean postprocessingPass = outputTexture != -1 && framebuffer != -1;

		StringUtils.logConcatThree("draw(", textureId, ")");

		GLES20.glUseProgram(program);
		String message = "glUseProgram(" + program + ")";

		// glVertexAttribPointer reads from the buffer's current position, so each buffer is
		// rewound; with size 2 and stride 0, the four vertices take eight packed floats.
		position.position(0);
		GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, position);
		GLES20.glEnableVertexAttribArray(positionAttribute);// 启用顶点着色器对象positionAttribute

		textureCoords.position(0);
		GLES20.glVertexAttribPointer(textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
		GLES20.glEnableVertexAttribArray(textureCoordAttribute);// 启用顶点着色器对象textureCoordAttribute

		// Bind the texture to the uniform sampler.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);// 本纹理所属的Texture
		GLES20.glBindTexture(textureTarget, textureId);
		// Sampler value 0 matches the GL_TEXTURE0 unit activated above.
		GLES20.glUniform1i(inputTextureUniform, 0);// 把inputImageTexture对应到0号texture上

		GLES20.glUniform2fv(resolutionUniform, 1, resolution, 0);

		if (postprocessingPass) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		}
		// A zero or negative size keeps the viewport left by earlier drawing.
		if (width > 0 && height > 0) {
			GLES20.glViewport(0, 0, width, height);
		}

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);// Draws the quad.

		// 读取像素到主存中。
		AppUtils.readPixels(0, 0, width, height, outPixels);

		GLES20.glDisableVertexAttribArray(positionAttribute);
		GLES20.glDisableVertexAttribArray(textureCoordAttribute);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);// 用TEXTURE0这个Slot
		GLES20.glBindTexture(textureTarget, 0);

		// The default framebuffer 0 is restored only when this call bound one.
		if (postprocessingPass) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		GLES20.glUseProgram(0);// 解除当前程序的绑定

		// Post-processing returns outputTexture; otherwise the sampled textureId.
		return (postprocessingPass) ? outputTexture : textureId;
	}

}
