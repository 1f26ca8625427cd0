/*
 * Robolectric tests of MainActivity's camera controls: zoom, flash, switching cameras and
 * tap-to-focus. Each test registers shadow cameras through Device and starts MainActivity with the
 * camera granted. It then works the views and checks the parameters of the camera behind the
 * preview, the state of the views and the toasts shown.
 */
package com.evtaNia.nightcamhin;

import static com.evtaNia.nightcamhin.Device.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    @Test
    public void zoomBarSetsTheCameraZoom() {
        // Camera 0 is opened and released before MainActivity starts only to store zoom support, a
        // maximum of 2 and three ratios in its parameters. The checks below expect MainActivity's
        // camera to report these values.
        Device.addCameras();
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,150,200");
        device.setParameters(parameters);
        device.release();
        MainActivity main = Device.startMain().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.layZoom).getVisibility());
        SeekBar zoom = main.findViewById(R.id.seekBarZoom);
        // The bar's maximum follows max-zoom, so each progress step is a zoom index.
        assertEquals(2, zoom.getMax());
        zoom.setProgress(1);

        assertEquals(1, Device.camera(main).getParameters().getZoom());
        // Index 1 picks the ratio 150, shown as 150 / 100 = x 1.5.
        assertEquals("x 1.5", ((TextView) main.findViewById(R.id.txtZoom)).getText().toString());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        // Without this flash feature the button only shows a toast, as the next test checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Device.addCameras();
        MainActivity main = Device.startMain().get();

        click(main, R.id.btnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Device.camera(main).getParameters().getFlashMode());
        assertTrue(main.findViewById(R.id.btnFlash).isSelected());
        click(main, R.id.btnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Device.camera(main).getParameters().getFlashMode());
        assertFalse(main.findViewById(R.id.btnFlash).isSelected());
    }

    @Test
    public void withoutAFlashTheToastSaysSo() {
        Device.addCameras();
        MainActivity main = Device.startMain().get();
        // Read before the click, so the test can show that the flash mode was left unchanged.
        String before = Device.camera(main).getParameters().getFlashMode();

        click(main, R.id.btnFlash);

        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Device.camera(main).getParameters().getFlashMode());
        assertFalse(main.findViewById(R.id.btnFlash).isSelected());
    }

    @Test
    public void switchOpensTheOtherCameraAndBack() {
        Device.addCameras();
        MainActivity main = Device.startMain().get();
        Camera back = Device.camera(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSwitchCamera).getVisibility());

        click(main, R.id.btnSwitchCamera);
        // Device.addCameras makes the back camera id 0 and the front camera id 1, so one click
        // opens the front camera and releases the back one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        click(main, R.id.btnSwitchCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withOneCameraTheSwitchIsHidden() {
        // With only id 0 registered there is nothing to switch to.
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        MainActivity main = Device.startMain().get();

        assertEquals(View.GONE, main.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void tapFocusesAndShowsTheResult() {
        Device.addCameras();
        MainActivity main = Device.startMain().get();
        ImageView focus = main.findViewById(R.id.imgFocus);

        tap(main);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertTrue(shadowOf(Device.camera(main)).hasRequestedAutoFocus());
        shadowOf(Device.camera(main)).invokeAutoFocusCallback(true, Device.camera(main));
        assertEquals(R.drawable.focus_succeed, shadowOf(focus.getDrawable()).getCreatedFromResId());
        // Running one second of queued main-thread work is enough for the focus mark to be hidden
        // again.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, focus.getVisibility());

        tap(main);
        shadowOf(Device.camera(main)).invokeAutoFocusCallback(false, Device.camera(main));
        // A failed focus shows the failure drawable in the same view.
        assertEquals(R.drawable.focus_failed, shadowOf(focus.getDrawable()).getCreatedFromResId());
    }

    private static void tap(MainActivity main) {
        long now = SystemClock.uptimeMillis();
        View preview = Device.preview(main);
        // The down and up events are 50 ms and 4 pixels apart in each direction; the test expects
        // this pair to register as a tap on the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 104, 104, 0));
    }
}
