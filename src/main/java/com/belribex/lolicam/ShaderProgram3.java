/*
 * Compiles and links a GL ES 2.0 program from vertex and fragment shader source, then looks up the
 * position, texture-coordinate, sampler and intensity handles once. GL calls need a current
 * context, so construction belongs on the GL thread. A name the shader does not use yields -1.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

public class ShaderProgram3 {
	public final int programId;
	public final int positionLocation;
	public final int intensityLocation;
	public final int texCoordLocation;
	public final int textureLocation;
	public final int textureTarget;

	public float intensityValue = 0;
	public boolean dirty;
	/** Set once the program is deleted; drawing it then fails. */
	public boolean released;

	public ShaderProgram3(final String vertShader, final String fragShader) {
		textureTarget = GLES20.GL_TEXTURE_2D;
		programId = AppUtils.createProgram(vertShader, fragShader);
		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
		textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
		intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
	}
}
