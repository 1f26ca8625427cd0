/*
 * Tests three rules: which files FileManager lists and in what order, the preview angle
 * CameraHelper gives for each display rotation and camera id, and how MainActivity rounds
 * orientation events to screenDegree. FileManager is a singleton, so initPhotosPaths is called
 * again after the files change to rebuild its list.
 */
package com.evtaNia.nightcamhin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.evtaNia.nightcamhin.utils.CameraHelper;
import com.evtaNia.nightcamhin.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fileManagerListsPhotosAndVideosNewestFirst() throws Exception {
        FileManager files = FileManager.getInstance();
        files.initPhotosPaths();
        assertEquals(0, files.getFilesCount());
        // The folder does not exist yet at this point, so a missing folder counts as empty and the
        // newest URI is null.
        assertNull(files.getNewPhotoUri());

        File folder = Device.folder();
        assertTrue(folder.mkdirs());
        File old = touch(new File(folder, "a.jpg"), 1_000_000L);
        File newest = touch(new File(folder, "b.mp4"), 3_000_000L);
        touch(new File(folder, "c.jpg"), 2_000_000L);
        // notes.txt is the newest file but is not listed, so only the .jpg and .mp4 files count: 3
        // of the 4.
        touch(new File(folder, "notes.txt"), 4_000_000L);
        files.initPhotosPaths();

        assertEquals(3, files.getFilesCount());
        assertEquals(Uri.fromFile(newest).toString(), files.getNewPhotoUri());
        // Newest first gives b.mp4 (3,000,000), c.jpg (2,000,000), a.jpg (1,000,000), so index 2
        // is the oldest.
        assertEquals(Uri.fromFile(old).toString(), files.getFileUri(2));
    }

    @Test
    public void previewOrientationFollowsRotationAndFacing() {
        Device.addCameras();
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        CameraHelper helper = new CameraHelper();
        assertTrue(helper.hasBackCamera() && helper.hasFrontCamera());

        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(270, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Turning the display a quarter turn takes 90 off the angle for id 0 (90 to 0) and for id
        // 1 (270 to 180).
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 1));
    }

    @Test
    public void captureRotationFollowsTheDeviceInQuarterTurns() {
        Device.addCameras();
        MainActivity main = Device.startMain().get();
        OrientationEventListener listener = ReflectionHelpers.getField(main, "myOrientationEventListener");

        // Pairs of event angle and expected screenDegree: each angle rounds to the nearest quarter
        // turn, so 250 goes to 270 and 350 wraps to 0.
        int[][] turns = {{10, 0}, {100, 90}, {180, 180}, {250, 270}, {350, 0}};
        for (int[] turn : turns) {
            listener.onOrientationChanged(turn[0]);
            assertEquals(turn[1], (int) ReflectionHelpers.getField(main, "screenDegree"));
        }
    }

    private static File touch(File file, long modified) throws Exception {
        // Fails if the file already exists, since createNewFile then returns false.
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
