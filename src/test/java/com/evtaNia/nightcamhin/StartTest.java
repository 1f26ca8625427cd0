/*
 * Checks what a normal start of MainActivity sets up: the visible-activity flag, the image loader,
 * camera 0 previewing in colour mode, the hidden zoom row, the long press on btnTurnOn and fonts
 * chosen by name.
 */
package com.evtaNia.nightcamhin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evtaNia.nightcamhin.utils.Typefaces;
import com.evtaNia.nightcamhin.widgets.NKTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.addCameras();
    }

    @Test
    public void startOpensTheBackCameraInColourMode() {
        MainActivity main = Device.startMain().get();

        assertTrue(NVApplication.isAnyActivityVisible());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(Device.camera(main)).isPreviewing());
        assertTrue(main.findViewById(R.id.btnColorCamera).isSelected());
        // Colour mode puts the saturation filter at index 1, the same slot the FiltersTest sliders
        // write to.
        assertTrue(Device.filters(main).get(1) instanceof GPUImageSaturationFilter);
        assertEquals(View.GONE, main.findViewById(R.id.layZoom).getVisibility());
    }

    @Test
    public void longPressOnTurnOnShowsTheDialog() {
        MainActivity main = Device.startMain().get();

        assertTrue(main.findViewById(R.id.btnTurnOn).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textViewsTakeTheirFontByName() {
        MainActivity main = Device.startMain().get();

        TextView info = main.findViewById(R.id.txtInfo);
        // assertSame shows that Typefaces.get returns the same object for the same name, and that
        // txtInfo got exactly that object.
        assertSame(Typefaces.get(main, "DejaVuSans.ttf"), info.getTypeface());
        // An NKTextView built with no attributes gets a different Typeface object from the one
        // txtInfo has.
        assertNotSame(info.getTypeface(), new NKTextView(main, null).getTypeface());
    }
}
