// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
package jp.co.cyberagent.android.gpuimage;

import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private final Map<String, float[]> uniforms = new HashMap<>();

    public GPUImageFilter() {
    }

    /**
     * The shaders are taken but never compiled: nothing is drawn here.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /**
     * Keeps a uniform's value for the shader; nothing is drawn here.
     */
    protected void setUniform(String name, float... values) {
        uniforms.put(name, values);
    }

    /**
     * Not part of GPUImage; gives the values last stored by setUniform, or null for a name never
     * set.
     */
    public float[] getUniform(String name) {
        return uniforms.get(name);
    }
}
