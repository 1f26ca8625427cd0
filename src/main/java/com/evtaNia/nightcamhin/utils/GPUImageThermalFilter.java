/*
 * Supplies a fragment shader that replaces each pixel's colour with a point on a blue-yellow-red
 * ramp chosen by the pixel's luminance, keeping alpha.
 */
package com.evtaNia.nightcamhin.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Maps luminance onto a thermal ramp: dark is cold blue, mid is yellow, bright is hot red.
 */
public class GPUImageThermalFilter extends GPUImageFilter {
    /**
     * The ramp is two linear halves split at luminance 0.5. Luminance 0.25 gives mix(blue, yellow,
     * 0.5) = (0.5, 0.5, 0.5), and 0.75 gives mix(yellow, red, 0.5) = (1, 0.5, 0).
     */
    public static final String THERMAL_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "const vec3 cold = vec3(0.0, 0.0, 1.0);\n" +
            "const vec3 warm = vec3(1.0, 1.0, 0.0);\n" +
            "const vec3 hot = vec3(1.0, 0.0, 0.0);\n" +
            "void main() {\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "    vec3 heat = luminance < 0.5 ? mix(cold, warm, luminance * 2.0) : mix(warm, hot, (luminance - 0.5) * 2.0);\n" +
            "    gl_FragColor = vec4(heat, textureColor.a);\n" +
            "}";

    public GPUImageThermalFilter() {
        super(NO_FILTER_VERTEX_SHADER, THERMAL_FRAGMENT_SHADER);
    }
}
