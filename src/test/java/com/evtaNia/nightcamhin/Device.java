package com.evtaNia.nightcamhin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device that the tests run the app on: a back camera (id 0) and a front camera (id 1).
 */
public class Device {

    public static void addCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Starts MainActivity as the launcher would, with the camera allowed.
     */
    public static ActivityController<MainActivity> startMain() {
        grant(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
