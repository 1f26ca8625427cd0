/*
 * Covers the hand-off between MainActivity and PermissionsActivity around the camera permission.
 * No system dialog appears under Robolectric, so the tests take the request it recorded and call
 * onRequestPermissionsResult directly with a granted or denied result.
 */
package com.evtaNia.nightcamhin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void withoutTheCameraMainHandsOverToThePermissionsScreen() {
        Device.addCameras();
        // No permission is granted before this build, so MainActivity starts PermissionsActivity
        // and finishes instead of setting up the preview.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(PermissionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The first child of layRoot is not a GPUImageView, so the preview view was never put in
        // place.
        assertFalse(((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0) instanceof GPUImageView);
    }

    @Test
    public void grantedOpensMain() {
        PermissionsActivity permissions = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // The permission is granted as well as reported, so the granted state agrees with the
        // result passed in below.
        Device.grant(Manifest.permission.CAMERA);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(MainActivity.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void refusedStaysAndSaysWhy() {
        PermissionsActivity permissions = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // Drops the intent, if any, that was started during setup, so the null check at the end
        // sees only what the denial starts.
        shadowOf(permissions).getNextStartedActivity();

        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // A denial leaves the activity open and shows the camera_permission text in txtPermission.
        assertEquals(permissions.getString(R.string.camera_permission), ((TextView) permissions.findViewById(R.id.txtPermission)).getText().toString());
        assertFalse(permissions.isFinishing());
        assertNull(shadowOf(permissions).getNextStartedActivity());
    }
}
