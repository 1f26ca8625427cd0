/*
 * Supplies a fragment shader that weights each pixel's colour into one luminance value and
 * multiplies the filter colour by it. It then blends that tint with the original colour by the
 * intensity uniform and keeps the original alpha.
 */
package com.evtaNia.nightcamhin.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Tints the picture by its luminance with one colour (green for night vision); intensity 1 is the
 * tint alone, 0 the picture as it is.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    public static final String MONOCHROME_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec4 filterColor;\n" +
            "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "    vec3 tinted = luminance * filterColor.rgb;\n" +
            "    gl_FragColor = vec4(mix(textureColor.rgb, tinted, intensity), textureColor.a);\n" +
            "}";

    /**
     * The colour feeds a vec4 uniform, so it needs four values, although the shader uses only the
     * first three. Example: intensity 0.5 gives a pixel halfway between the original and the tint.
     */
    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
        setUniform("intensity", intensity);
        setUniform("filterColor", color);
    }
}
