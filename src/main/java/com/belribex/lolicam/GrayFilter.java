package com.belribex.lolicam;

/**
 * Grayscale pass, the first step of the bling corner search. It has no uniforms of its own.
 */
public class GrayFilter extends GlFilter {

    public GrayFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void setUniforms() {
    }
}
