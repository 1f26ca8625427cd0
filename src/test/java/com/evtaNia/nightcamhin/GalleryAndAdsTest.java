/*
 * Checks what the gallery button starts, the order of GalleryActivity's grid and its item clicks,
 * and when MainActivity shows an interstitial. Media files are made in Device.folder() with fixed
 * modification times. With the stub ads every load succeeds and show() closes at once, so the
 * private lastAdShown time, read by reflection, is the only trace that an ad ran.
 */
package com.evtaNia.nightcamhin;

import static com.evtaNia.nightcamhin.Device.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtaNia.nightcamhin.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndAdsTest {

    @Before
    public void setUp() {
        Device.addCameras();
    }

    @Test
    public void galleryOpensWithTheNewestFileOnTop() throws Exception {
        // Modification times are set explicitly so the order does not depend on when the files
        // were created.
        File older = saved("20260101_100000.jpg", 1_000_000L);
        File newer = saved("20260102_100000.mp4", 2_000_000L);
        MainActivity main = Device.startMain().get();

        click(main, R.id.imgGallery);
        // getNextStartedActivity hands intents back in the order they were started, so
        // PhotoViewActivity at position 0 comes before GalleryActivity.
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(0, photo.getIntExtra("pos", -1));
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        GridView grid = gallery.findViewById(R.id.gridGallery);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(Uri.fromFile(newer).toString(), grid.getAdapter().getItem(0));
        assertEquals(Uri.fromFile(older).toString(), grid.getAdapter().getItem(1));
        // Clicking grid position 1 opens the photo view with pos 1, which is the older file.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(gallery).getNextStartedActivity().getIntExtra("pos", -1));
    }

    @Test
    public void withNoFilesOnlyTheGalleryOpens() {
        MainActivity main = Device.startMain().get();

        click(main, R.id.imgGallery);

        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingTheGalleryShowsAnInterstitialOnceIn40Seconds() {
        MainActivity main = Device.startMain().get();
        assertEquals(0L, lastAdShown(main));

        Robolectric.setupActivity(GalleryActivity.class).finish();
        // Idling the main looper runs any work posted when the gallery finishes, so the ad has run
        // before lastAdShown is read.
        ShadowLooper.idleMainLooper();
        long shown = lastAdShown(main);
        assertTrue(shown > 0);

        Robolectric.setupActivity(GalleryActivity.class).finish();
        ShadowLooper.idleMainLooper();
        // The second finish follows at once, inside the interval the test name gives, so no second
        // ad changes the time.
        assertEquals(shown, lastAdShown(main));
    }

    @Test
    public void noInterstitialWhileRecordingOrWhenAdsAreRemoved() {
        Device.grantMedia();
        Device.grant(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Device.startMain().get();
        click(main, R.id.btnChangeCameraType);
        click(main, R.id.btnRecord);
        // The test relies on a recording being under way when SHOW_AD arrives, after the grants
        // and the btnChangeCameraType click above.
        showAd(main);
        assertEquals(0L, lastAdShown(main));

        click(main, R.id.btnRecord);
        // The second btnRecord click ends the recording, so only isAdsRemoved is left to keep this
        // ad from showing.
        AppManager.getInstance().isAdsRemoved = true;
        showAd(main);
        assertEquals(0L, lastAdShown(main));
    }

    private static void showAd(MainActivity main) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        ShadowLooper.idleMainLooper();
    }

    private static long lastAdShown(MainActivity main) {
        // Reads the private field by name, so renaming it breaks these tests at run time, not at
        // compile time.
        return ReflectionHelpers.getField(main, "lastAdShown");
    }

    private static File saved(String name, long modified) throws Exception {
        File file = new File(Device.folder(), name);
        // createNewFile must return true, so the file must not exist yet; mkdirs makes the folder
        // first.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
