/*
 * Wraps the static android.hardware.Camera calls in instance methods and copies camera details
 * into its own CameraInfo2 holder. hasFrontCamera and hasBackCamera scan every camera id for a
 * given facing. getCameraDisplayOrientation combines the display rotation with the sensor
 * orientation to get the preview rotation.
 */
package com.evtaNia.nightcamhin.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera look-ups over android.hardware.Camera.
 */
public class CameraHelper {

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        // Returns at the first camera with the wanted facing; with no cameras the loop does not
        // run and the result is false.
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the caller's holder rather than returning one, so a single holder can be reused across
     * ids.
     */
    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Degrees to turn the preview so that it stands upright on the display.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        // Example: a front sensor at 270 with the display at 90 gives (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back sensor at 90 with the display at 0 gives 90; with the display at 270 it
        // gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
