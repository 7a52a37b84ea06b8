/*
 * Generates, compiles and runs a blur along one direction as an OpenGL ES 2.0 fragment shader,
 * with its tap offsets and weights written into the source as literals. The constructor derives a
 * kernel radius from the scaled blur size and the clamped limit. It then emits either one texture
 * fetch per kernel position or, when optimized, paired fetches placed between two texels, and
 * caches the attribute and uniform locations. setTexelSize stores the step that render uploads as
 * stepOffset, so it must be called before render for the taps to move off the centre texel. render
 * binds the program and buffers, draws one quad into the given framebuffer or the current one,
 * passes the result to AppUtils.readPixels and unbinds everything afterwards.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.opengl.GLES20;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Locale;

public class GaussianBlurProgram {
    public int positionAttribute;
    public int coordAttribute;
    public int inputTextureUniform;
    public int program;
    public int stepOffsetUniform;

    /**
     * Per-pixel step in texture coordinates, set by setTexelSize; render uploads the pair as
     * stepOffset, so with both nonzero the taps step diagonally.
     */
    public float texelWidth;
    public float texelHeight;

    public float blurSize = 1.0f;
    /**
     * Upper bound for the cut-off; the constructor lowers larger values to it but keeps smaller
     * ones as given.
     */
    public float distanceNormalizationFactor = 7.8125f / 1000;
    public boolean optimized = false;

    public GaussianBlurProgram(Context context, float blurSize, float distanceNormalizationFactor, boolean optimized) {
        // The kernel sigma is 1.2 times the requested size, so a blurSize of 1 gives sigma 1.2
        // and, with the default limit, a radius of 4.
        this.blurSize = blurSize * 1.2f;
        this.distanceNormalizationFactor = distanceNormalizationFactor;
        if (this.distanceNormalizationFactor > 7.8125f / 1000) {
            this.distanceNormalizationFactor = 7.8125f / 1000;
        }
        this.optimized = optimized;

        String fragmentShader;
        if (this.optimized == false) {
            int radius;
            double value;
            float sigma = this.blurSize;
            radius = calculateKernelRadius(sigma, this.distanceNormalizationFactor);
            // There are 2 * radius + 1 positions with offsets from -radius to radius, so radius 4
            // gives 9 taps.
            int size = 2 * radius + 1;
            float[] floatOuts = new float[size];
            double[] weights = new double[size];
            // This constant scales every weight equally and cancels in the normalisation below, so
            // only the exponent shapes the kernel.
            double sigmaPi2 = 2 * Math.PI * sigma * sigma;
            double sum = 0;
            int index = 0;
            // Fills the left half and the centre: size / 2 is integer division equal to radius, so
            // value runs from -radius up to 0.
            for (int e = 0; e < radius + 1; e++) {
                value = e - size / 2;
                weights[e] = (sigmaPi2 * Math.exp(-(value * value) / (2.0 * sigma * sigma)));
                sum += weights[e];
            }

            // Mirrors the left half onto the right, e.g. with radius 4, weights[5] copies
            // weights[3] and weights[8] copies weights[0].
            for (int r = radius + 1; r < size; r++) {
                weights[r] = weights[size - 1 - r];
                sum += weights[r];
            }

            for (int i = 0; i < size; i++) {
                // 归一化
                weights[i] = weights[i] / sum;

                // Narrows to float and rounds to six decimals with Locale.US, so the decimal
                // separator is always a dot as a shader literal needs.
                floatOuts[index++] = Float.parseFloat(String.valueOf(weights[i]));
                floatOuts[index - 1] = Float.parseFloat(String.format(Locale.US, "%.6f", floatOuts[index - 1]));
            }

            StringBuilder builder = StringUtils.newBuilder(
                    "precision lowp float;\n\n" +
                    "varying vec2 textureCoordinate;\n\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform vec2 stepOffset;\n\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tvec4 sum = vec4(0.0);\n" +
                    "\tvec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "\t\n"
            );
            // One fetch per position at offset i - radius in stepOffset units, e.g. i = 0 with
            // radius 4 writes stepOffset * -4.0; formatDouble keeps the weight in plain
            // six-decimal form.
            for (int i = 0; i < size; ++i) {
                builder.append(
                        "    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + (float) (i - radius) + ") * " + formatDouble(floatOuts[i]) + ";\n"
                );
            }

            builder.append(
                    "\n" +
                    "\tgl_FragColor = sum;\n" +
                    "}"
            );
            fragmentShader = builder.toString();
        } else {
            int radius;
            float sigma = this.blurSize;
            radius = calculateKernelRadius(sigma, this.distanceNormalizationFactor);
            float[] floatOuts = new float[radius + 1];
            float outputWeightsSum = 0;
            // Samples the normal density at distances 0 to radius; the sum counts each r > 0 twice
            // because the same weight applies on both sides of the centre.
            for (int r = 0; r < radius + 1; r++) {
                //高斯函数
                double X = -Math.pow(r, 2);
                double Y = 2 * Math.pow(sigma, 2);
                double Z = Math.exp(X / Y) * (1.0 / Math.sqrt(2 * Math.PI * Math.pow(sigma, 2)));
                floatOuts[r] = (float) Z;

                //累计总和
                if (r == 0)
                    outputWeightsSum += floatOuts[r];
                else
                    outputWeightsSum += 2 * floatOuts[r];
            }
            // Afterwards the centre weight plus twice each side weight totals 1.
            for (int e = 0; e < radius + 1; e++) {
                //高斯归一化值
                floatOuts[e] = floatOuts[e] / outputWeightsSum;
            }

            // Number of texel pairs, radius / 2 rounded up; e.g. radius 4 gives 2 pairs, covering
            // distances (1, 2) and (3, 4).
            int initialStep = radius % 2 == 0 ? radius / 2 : ((radius / 2) + 1);
            // At most 7 pairs go through optimizedOffsets and the six-decimal weights; any further
            // pairs are emitted by the block after the main loop.
            int maxOptimizedOffset = 7;
            int numberOfOptimizedOffsets = Math.min(initialStep, maxOptimizedOffset);

            int idx = 0;
            float[] optimizedOffsets = new float[numberOfOptimizedOffsets];
            for (int i = 0; i < numberOfOptimizedOffsets; i++) {
                float firstWeight = floatOuts[idx * 2 + 1];
                float secondWeight = floatOuts[idx * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;
                // Weighted mean of the two distances, so a single fetch there under linear
                // filtering blends both texels; e.g. weight 0.2 at 1 and 0.1 at 2 give offset
                // (0.1*2 + 0.2*1) / 0.3 ≈ 1.333 and weight 0.3.
                optimizedOffsets[i] = (secondWeight * (idx * 2 + 2) + firstWeight * (idx * 2 + 1)) / optimizedWeight;

                idx += 1;
            }

            //correctOffsets
            float[] tmpOptimizedOffsets = new float[numberOfOptimizedOffsets * 2 + 1];
            // Slot 0 is left for the centre tap; pair i goes to slot 2i+1 as +offset and to slot
            // 2i+2 as -offset.
            for (int i = 0; i < numberOfOptimizedOffsets; i++) {
                tmpOptimizedOffsets[(i * 2) + 1] = optimizedOffsets[i];
                tmpOptimizedOffsets[(i * 2) + 2] = -optimizedOffsets[i];
            }

            StringBuilder builder = StringUtils.newBuilder(
                    "precision lowp float;\n\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform highp vec2 stepOffset;\n\n" +
                    "varying vec2 textureCoordinate;\n\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tlowp vec4 sum = vec4(0.0);\n" +
                    "\t\n"
            );
            // The centre tap carries the distance-0 weight alone; with radius 0 no pairs follow
            // and this weight is 1.
            builder.append(
                    "\tsum += texture2D(inputImageTexture, textureCoordinate) * " + formatDouble(floatOuts[0]) + ";\n"
            );
            for (int i = 0; i < numberOfOptimizedOffsets; i++) {
                float firstWeight = floatOuts[i * 2 + 1];
                float secondWeight = floatOuts[i * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;

                String optimizedWeightString = formatDouble(optimizedWeight);
                // The two fetches of a pair, one on each side of the centre, share the combined
                // weight.
                builder.append(
                        "    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + tmpOptimizedOffsets[i * 2 + 1] + ") * " + optimizedWeightString + ";\n"
                );
                builder.append(
                        "    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + tmpOptimizedOffsets[i * 2 + 2] + ") * " + optimizedWeightString + ";\n"
                );
            }

            // Pairs past the seventh, reached only when radius is above 14, are computed inline;
            // the shader subtracts the offset for the far side, and the floats go in through
            // Java's default float-to-string conversion.
            if (initialStep > maxOptimizedOffset) {
                builder.append("\n");
                for (int i = numberOfOptimizedOffsets; i < initialStep; i++) {
                    float firstWeight = floatOuts[i * 2 + 1];
                    float secondWeight = floatOuts[i * 2 + 2];
                    float optimizedWeight2 = firstWeight + secondWeight;
                    float optimizedOffset2 = (secondWeight * (i * 2 + 2) + firstWeight * (i * 2 + 1)) / optimizedWeight2;
                    builder.append(
                            "    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + optimizedOffset2 + ") * " + optimizedWeight2 + ";\n"
                    );
                    builder.append(
                            "    sum += texture2D(inputImageTexture, textureCoordinate - stepOffset * " + optimizedOffset2 + ") * " + optimizedWeight2 + ";\n"
                    );
                }
            }

            builder.append(
                    "\n" +
                    "\tgl_FragColor = sum;\n" +
                    "}"
            );
            fragmentShader = builder.toString();
        }

        // The vertex stage passes position through unchanged and forwards coord as
        // textureCoordinate for the fragment taps.
        String vertexShader = "" +
                "attribute vec4 position;\n" +
                "attribute vec2 coord;\n\n" +
                "varying vec2 textureCoordinate;\n\n" +
                "void main(){\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = coord;\n" +
                "}";
        program = AppUtils.createProgram(vertexShader, fragmentShader);

        // Locations are looked up once here and reused by render; GL reports -1 for a name that is
        // not an active attribute or uniform.
        positionAttribute = GLES20.glGetAttribLocation(program, "position");
        coordAttribute = GLES20.glGetAttribLocation(program, "coord");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        stepOffsetUniform = GLES20.glGetUniformLocation(program, "stepOffset");
    }

    /**
     * A zero leaves that step component at 0, so setTexelSize(720, 0) gives stepOffset (1/720, 0)
     * and every tap lies along x.
     */
    public void setTexelSize(int w, int h) {
        if (w == 0) {
            this.texelWidth = 0;
        } else {
            this.texelWidth = 1.0f / w;
        }
        if (h == 0) {
            this.texelHeight = 0;
        } else {
            this.texelHeight = 1.0f / h;
        }
    }

    public int render(int textureId, FloatBuffer squareVertices, FloatBuffer coordVertices,
                      int width, int height, int offScreenTextureId, int framebuffer, ByteBuffer data) {
        boolean offscreenRender;

        if (squareVertices == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }

        if (coordVertices == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // Offscreen mode needs both ids; -1 for either draws into whichever framebuffer is already
        // bound and returns textureId.
        if (offScreenTextureId == -1 || framebuffer == -1) {
            offscreenRender = false;
        } else {
            offscreenRender = true;
        }

        //使用program
        GLES20.glUseProgram(program);

        //准备顶点坐标数据
        squareVertices.position(0);
        // Two tightly packed floats per vertex; the draw reads four vertices, so each buffer needs
        // at least eight floats from position 0.
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, squareVertices);
        GLES20.glEnableVertexAttribArray(positionAttribute);

        //准备纹理坐标数据
        coordVertices.position(0);
        GLES20.glVertexAttribPointer(coordAttribute, 2, GLES20.GL_FLOAT, false, 0, coordVertices);
        GLES20.glEnableVertexAttribArray(coordAttribute);

        // Texture unit 0 holds the input and is given to the sampler uniform.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureUniform, 0);

        GLES20.glUniform2f(stepOffsetUniform, texelWidth, texelHeight);

        if (offscreenRender) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        }

        // A zero or negative size keeps the current viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Four vertices drawn as a triangle strip cover the quad given by squareVertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Called after the draw and before the framebuffer is unbound, so it runs against the
        // target just rendered, with the same width and height.
        AppUtils.readPixels(0, 0, width, height, data);

        // Resets the attributes, texture, framebuffer and program to 0 so later GL code starts
        // from unbound state.
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(coordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        if (offscreenRender) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);

        if (offscreenRender) {
            return offScreenTextureId;
        } else {
            return textureId;
        }
    }

    /**
     * Returns 0 for sigma below 1, giving a single-tap kernel. With sigma 1.2 and limit 0.0078125:
     * sqrt(2π·1.44) ≈ 3.008, times the limit ≈ 0.0235, ln ≈ -3.75, sqrt(2·1.44·3.75) ≈ 3.29,
     * floored to 3 and raised to 4.
     */
    public final int calculateKernelRadius(float sigma, float limit) {
        int radius = 0;
        if (sigma >= 1) {
            // Radius at which the Gaussian drops below the limit, rounded up to an even number
            radius = (int) Math.floor(Math.sqrt(-2 * Math.pow(sigma, 2) * Math.log(Math.sqrt(2 * Math.PI * Math.pow(sigma, 2)) * limit)));
            radius += radius % 2;
        }
        return radius;
    }

    /**
     * Dividing by one at scale 6 fixes exactly six decimals, e.g. 0.05 becomes 0.050000 and 1.0
     * becomes 1.000000; starting from Double.toString rounds the short decimal form rather than
     * the exact binary value.
     */
    public final String formatDouble(double value) {
        // Rounds half-up to six decimal places
        BigDecimal decimal = new BigDecimal(Double.toString(value));
        BigDecimal one = new BigDecimal(Integer.toString(1));
        return decimal.divide(one, 6, BigDecimal.ROUND_HALF_UP).toString();
    }
}
