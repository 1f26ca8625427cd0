// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

public class GPUImage {
    private Camera camera;

    /**
     * Binds the camera and starts its preview; the turn and flips would be applied when drawing.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        if (camera != null) {
            camera.startPreview();
        }
    }

    public Camera getCamera() {
        return camera;
    }
}
