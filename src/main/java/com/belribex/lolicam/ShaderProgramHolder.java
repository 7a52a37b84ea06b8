/*
 * Compiles a GL program from vertex and fragment sources through AppUtils.createProgram. It caches
 * the locations of a_Position, a_TextureCoordinates, inputTexture and intensity for later draws.
 * The constructor makes GL calls, so it must run on a thread with a current GL context.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

public class ShaderProgramHolder {
    public final int program;
    public final int positionLocation;
    public final int texCoordLocation;
    public final int textureLocation;
    public final int intensityLocation;
    public final int textureTarget = GLES20.GL_TEXTURE_2D;
    public float intensity;
    public boolean isReady;
    /** Set once the program is deleted; drawing it then fails. */
    public boolean released;

    public ShaderProgramHolder(String vertexSource, String fragmentSource) {

        program = AppUtils.createProgram(vertexSource, fragmentSource);
        // A location of -1 means the name is not an active variable of the linked program.
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        textureLocation = GLES20.glGetUniformLocation(program, "inputTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }
}
