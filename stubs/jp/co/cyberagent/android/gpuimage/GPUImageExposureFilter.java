// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    public GPUImageExposureFilter(float exposure) {
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        setUniform("exposure", exposure);
    }
}
