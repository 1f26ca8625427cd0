// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    public GPUImageSaturationFilter(float saturation) {
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        setUniform("saturation", saturation);
    }
}
