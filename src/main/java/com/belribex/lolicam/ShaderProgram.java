/*
 * Compiles and links a GL shader program from vertex and fragment source, then caches the
 * locations of its position and texture-coordinate attributes and of its texture and intensity
 * uniforms.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

public class ShaderProgram
{
    /**
     * Fixed at GL_TEXTURE_2D for every instance.
     */
    public final int mTextureTarget = GLES20.GL_TEXTURE_2D;
    public final int program;
    public final int positionLocation;
    public final int textureCoordLocation;
    public final int inputImageTextureLocation;
    public final int inputTexture1Location;
    public final int intensityLocation;
    public float mProgress = 0.0F;
    public int mTextureSlot;
    public boolean enabled;
    /** Set once the program is deleted; drawing it then fails. */
    public boolean released;

    /**
     * GLES20 calls need a current GL context, so construct this on the thread that owns one.
     */
    public ShaderProgram(String vertexShader, String fragmentShader)
    {
        program = AppUtils.createProgram(vertexShader, fragmentShader);

        // A name the linked shaders do not use as an active variable yields -1 instead of a
        // location.
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTexture1Location = GLES20.glGetUniformLocation(program, "inputTexture1");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }
}
