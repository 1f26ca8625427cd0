/*
 * Test helpers that set up a shadow device with cameras and granted permissions, and start
 * MainActivity. They also reach into its view tree for the preview, its filters, its camera and
 * the save folder. The lookups depend on MainActivity's layout: the GPUImageView must be the first
 * child of layRoot, and its filter must be a filter group.
 */
package com.evtaNia.nightcamhin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The device that the tests run the app on, and the app's screens as a user sees them.
 */
public class Device {

    /**
     * A back camera (id 0) and a front camera (id 1).
     */
    public static void addCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Every test camera reports a sensor orientation of 90 degrees.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void grantMedia() {
        // Storage access for these tests is granted as the image and video reading permissions.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Starts MainActivity as the launcher would, with the camera allowed.
     */
    public static ActivityController<MainActivity> startMain() {
        // Granted first, so MainActivity can open the camera without going through
        // PermissionsActivity; setup() then runs the activity through create, start and resume.
        grant(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static GPUImageView preview(Activity main) {
        return (GPUImageView) ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
    }

    public static List<GPUImageFilter> filters(Activity main) {
        return ((GPUImageFilterGroup) preview(main).getFilter()).getFilters();
    }

    public static Camera camera(Activity main) {
        return preview(main).getGPUImage().getCamera();
    }

    /**
     * Pictures/<folder_name>, where the app saves.
     */
    public static File folder() {
        // Built the same way as FileManager's folder, so the tests see exactly the files the app
        // wrote.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }
}
