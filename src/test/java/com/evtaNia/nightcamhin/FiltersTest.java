/*
 * Drives MainActivity's mode buttons and sliders, then checks the filter list that Device.filters
 * returns: which filter comes first, that a GPUImageMovieWriter comes last, and the exposure and
 * saturation values the stub filters store, read back through getUniform. setUp runs before each
 * test, so every test starts from a new activity in colour mode with the sliders untouched.
 */
package com.evtaNia.nightcamhin;

import static com.evtaNia.nightcamhin.Device.click;
import static com.evtaNia.nightcamhin.Device.filters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.SeekBar;

import com.evtaNia.nightcamhin.utils.GPUImageMonochromeFilter;
import com.evtaNia.nightcamhin.utils.GPUImageThermalFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Cameras are registered before the activity starts because starting it opens one;
        // StartTest checks that camera 0 is previewing right after start.
        Device.addCameras();
        main = Device.startMain().get();
    }

    @Test
    public void eachModeBuildsItsFilterGroup() {
        click(main, R.id.btnGreen);
        assertTrue(main.findViewById(R.id.btnGreen).isSelected());
        assertFalse(main.findViewById(R.id.btnColorCamera).isSelected());
        // Green mode puts the monochrome filter first, and the movie writer stays last in every
        // mode checked here.
        assertTrue(filters(main).get(0) instanceof GPUImageMonochromeFilter);
        assertTrue(last(filters(main)) instanceof GPUImageMovieWriter);

        click(main, R.id.btnThermal);
        // btnThermal shows the layThermalButtons row; choosing btnThermalA hides it again and
        // takes the selection off btnGreen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layThermalButtons).getVisibility());
        click(main, R.id.btnThermalA);
        assertTrue(main.findViewById(R.id.btnThermalA).isSelected());
        assertFalse(main.findViewById(R.id.btnGreen).isSelected());
        assertEquals(View.GONE, main.findViewById(R.id.layThermalButtons).getVisibility());
        assertTrue(filters(main).get(0) instanceof GPUImageThermalFilter);

        click(main, R.id.btnThermalB);
        assertTrue(filters(main).get(0) instanceof GPUImageThermalFilter);
        // As checked here, B differs from A only in the second filter's saturation, which is 0.
        assertEquals(0f, filters(main).get(1).getUniform("saturation")[0], 0f);
        assertTrue(last(filters(main)) instanceof GPUImageMovieWriter);

        click(main, R.id.btnThermalOff);
        // Turning thermal off brings back the mode that was on before it, which is green here.
        assertTrue(main.findViewById(R.id.btnGreen).isSelected());
        assertTrue(filters(main).get(0) instanceof GPUImageMonochromeFilter);
    }

    @Test
    public void refreshReopensTheCameraAndResetsTheSliders() {
        Camera before = Device.camera(main);
        ((SeekBar) main.findViewById(R.id.seekBarColor)).setProgress(80);
        ((SeekBar) main.findViewById(R.id.seekBarExposure)).setProgress(30);

        click(main, R.id.btnRefresh);

        assertTrue(shadowOf(before).isReleased());
        assertNotSame(before, Device.camera(main));
        // Refresh puts the sliders back to their start values, colour 50 and exposure 0, and the
        // exposure uniform follows to 0.
        assertEquals(50, ((SeekBar) main.findViewById(R.id.seekBarColor)).getProgress());
        assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBarExposure)).getProgress());
        assertEquals(0f, filters(main).get(0).getUniform("exposure")[0], 0f);
    }

    @Test
    public void slidersSetExposureAndSaturationAndModesKeepThem() {
        SeekBar exposure = main.findViewById(R.id.seekBarExposure);
        SeekBar colour = main.findViewById(R.id.seekBarColor);

        exposure.setProgress(50);
        // The checked points fit exposure = progress × 0.03 (50 gives 1.5, 100 gives 3) and
        // saturation = progress / 50 (0 gives 0, 100 gives 2).
        assertEquals(1.5f, filters(main).get(0).getUniform("exposure")[0], 1e-6f);
        colour.setProgress(0);
        assertEquals(0f, filters(main).get(1).getUniform("saturation")[0], 1e-6f);
        colour.setProgress(100);
        assertEquals(2f, filters(main).get(1).getUniform("saturation")[0], 1e-6f);

        click(main, R.id.btnGreen);
        // In green mode the monochrome filter takes index 0, so exposure moves to index 1, yet it
        // keeps the 1.5 set before the switch.
        assertEquals(1.5f, filters(main).get(1).getUniform("exposure")[0], 1e-6f);
        exposure.setProgress(100);
        assertEquals(3f, filters(main).get(1).getUniform("exposure")[0], 1e-6f);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, since it asks for index -1.
     */
    private static GPUImageFilter last(List<GPUImageFilter> filters) {
        return filters.get(filters.size() - 1);
    }
}
