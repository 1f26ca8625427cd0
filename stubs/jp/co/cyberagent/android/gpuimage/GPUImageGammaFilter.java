// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
    public GPUImageGammaFilter(float gamma) {
        setUniform("gamma", gamma);
    }
}
