package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * Holds a linked program and its attribute and uniform locations. It must be built on a thread
 * with a current GL context.
 */
public class ShaderProgram2 {
    // Uniform locations
    public final int inputTextureUniform;
    public final int blendTextureUniform;
    public final int intensityUniform;

    // Attribute locations
    public final int positionAttr;
    public final int texCoordAttr;

    // The program object
    public final int programId;

    public int textureId;

    public final int textureTarget;

    public boolean needsUpdate;
    /** Set once the program is deleted; drawing it then fails. */
    public boolean released;

    public float currentIntensity = 0.f;

    public ShaderProgram2(String vert, String frag) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        // Compile the shaders.
        programId = AppUtils.createProgram(vert, frag);

        // Retrieve attribute and uniform locations for the shader program.
        positionAttr = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordAttr = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");
        blendTextureUniform = GLES20.glGetUniformLocation(programId, "blendTexture");
        intensityUniform = GLES20.glGetUniformLocation(programId, "intensity");
    }
}
