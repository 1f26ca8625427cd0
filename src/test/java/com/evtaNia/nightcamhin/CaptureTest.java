/*
 * Robolectric tests of taking photos and videos in MainActivity. They cover the shutter, the
 * volume key, the self-timer, recording, and the screens shown when storage or microphone access
 * is refused or the folder cannot be made. Each test grants what it needs through Device and
 * presses the real buttons. It then checks the save folder, FileManager's list, the media store
 * inserts recorded by the shadow content resolver, and the views and toasts.
 */
package com.evtaNia.nightcamhin;

import static com.evtaNia.nightcamhin.Device.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtaNia.nightcamhin.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Before
    public void setUp() {
        // Runs before every test, so MainActivity always finds a back and a front camera.
        Device.addCameras();
    }

    @Test
    public void shutterSavesAPhotoAndShowsItAsTheThumbnail() throws Exception {
        Device.grantMedia();
        acceptMediaRows();
        MainActivity main = Device.startMain().get();
        ImageView gallery = main.findViewById(R.id.imgGallery);
        Drawable placeholder = gallery.getDrawable();

        click(main, R.id.btnCapture);
        // Runs the main-thread work the capture posted, so the photo is saved before onlyFile
        // checks the folder.
        ShadowLooper.idleMainLooper();

        File photo = onlyFile();
        // The name must be eight digits, an underscore, six digits and then .jpg.
        assertTrue(photo.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, FileManager.getInstance().getFilesCount());
        assertEquals(1, inserts(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
        // The thumbnail loads asynchronously, so the loop polls up to 50 times at 100 ms intervals
        // (five seconds) until the drawable is no longer the placeholder.
        for (int i = 0; i < 50 && gallery.getDrawable() == placeholder; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotSame(placeholder, gallery.getDrawable());
    }

    @Test
    public void aVolumeKeyTakesAPhoto() {
        Device.grantMedia();
        MainActivity main = Device.startMain().get();

        // True means MainActivity handled the key instead of passing it on to the volume control.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ShadowLooper.idleMainLooper();

        assertTrue(onlyFile().getName().endsWith(".jpg"));
    }

    @Test
    public void refusedStorageExplainsAndOpensTheSettings() {
        // No media permission is granted here, so the capture below asks for it.
        MainActivity main = Device.startMain().get();
        View info = main.findViewById(R.id.layInfo);

        click(main, R.id.btnCapture);
        // Answers that request as refused straight away, without a real dialog.
        refuseLastRequest(main);

        // listFiles is null when the folder does not exist, so nothing was saved and no folder was
        // made.
        assertNull(Device.folder().listFiles());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(main.getString(R.string.capture_permission), ((TextView) main.findViewById(R.id.txtInfo)).getText().toString());
        click(main, R.id.btnTurnOn);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's details page, named by a package: uri.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertEquals(View.GONE, info.getVisibility());

        // Replays the same refusal to show the explanation again, so Back can be tried on it.
        refuseLastRequest(main);
        main.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        // Back with the explanation open only hides it; the activity stays.
        assertFalse(main.isFinishing());
    }

    @Test
    public void recordMakesAVideoWithTheControlsLocked() throws Exception {
        Device.grantMedia();
        Device.grant(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Device.startMain().get();

        // Switches the screen to video mode, where the record button replaces the shutter.
        click(main, R.id.btnChangeCameraType);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnCapture).getVisibility());
        click(main, R.id.btnRecord);
        // The .mp4 file is in the folder as soon as recording starts, before it is stopped.
        File video = onlyFile();
        assertTrue(video.getName().endsWith(".mp4"));
        assertFalse(main.findViewById(R.id.btnColorCamera).isEnabled());
        assertFalse(main.findViewById(R.id.btnSwitchCamera).isEnabled());
        // Waiting 1.5 s of real time puts the clock past one whole second, shown as 00:00:01.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:01", ((TextView) main.findViewById(R.id.txtDuration)).getText().toString());

        click(main, R.id.btnRecord);
        assertTrue(main.findViewById(R.id.btnColorCamera).isEnabled());
        assertEquals(1, FileManager.getInstance().getFilesCount());
        // Stopping adds the video to FileManager and inserts exactly one row for it in the video
        // table.
        assertEquals(1, inserts(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video));
    }

    @Test
    public void leavingTheAppFinishesTheRecording() {
        Device.grantMedia();
        Device.grant(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Device.startMain();
        MainActivity main = controller.get();
        click(main, R.id.btnChangeCameraType);
        click(main, R.id.btnRecord);

        // Pausing ends the recording just as the stop button does, so the checks below match the
        // end of the previous test.
        controller.pause().resume();

        assertTrue(main.findViewById(R.id.btnColorCamera).isEnabled());
        assertEquals(1, FileManager.getInstance().getFilesCount());
        assertEquals(1, inserts(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, onlyFile()));
    }

    @Test
    public void recordWithoutTheMicrophoneSaysWhy() {
        Device.grantMedia();
        MainActivity main = Device.startMain().get();
        click(main, R.id.btnChangeCameraType);

        click(main, R.id.btnRecord);
        refuseLastRequest(main);

        // Refusing the microphone leaves no file and no folder.
        assertNull(Device.folder().listFiles());
        assertEquals(main.getString(R.string.record_permission), ((TextView) main.findViewById(R.id.txtInfo)).getText().toString());
    }

    @Test
    public void recordWithNoFolderToMakeSaysSo() throws Exception {
        Device.grantMedia();
        Device.grant(Manifest.permission.RECORD_AUDIO);
        // The folder path becomes a link to a path inside itself that does not exist, so the
        // folder cannot be created and the recording file cannot be made.
        Files.createSymbolicLink(Device.folder().toPath(), new File(Device.folder(), "missing").toPath());
        MainActivity main = Device.startMain().get();
        click(main, R.id.btnChangeCameraType);

        click(main, R.id.btnRecord);

        assertEquals("Can't crate file for record.", ShadowToast.getTextOfLatestToast());
        // After the failure the controls are unlocked again.
        assertTrue(main.findViewById(R.id.btnColorCamera).isEnabled());
    }

    @Test
    public void theSelfTimerCountsDownThenCaptures() throws Exception {
        Device.grantMedia();
        MainActivity main = Device.startMain().get();
        TextView countdown = main.findViewById(R.id.txtTimer);
        // Opens the timer choices; here the second child of layTimer gives a three-second
        // countdown.
        click(main, R.id.btnTimer);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layTimer).getVisibility());
        ((LinearLayout) main.findViewById(R.id.layTimer)).getChildAt(1).performClick();

        click(main, R.id.btnCapture);
        assertEquals("00:03", countdown.getText().toString());
        // After 1.5 s of real time the countdown is one whole second in, and the photo is still
        // pending.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:02", countdown.getText().toString());
        assertNull(Device.folder().listFiles());
        // Polls up to 60 times at 100 ms intervals (six seconds) until the folder appears with the
        // photo.
        for (int i = 0; i < 60 && Device.folder().listFiles() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(onlyFile().getName().endsWith(".jpg"));
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void aSecondTapDuringTheCountdownCapturesAtOnce() {
        Device.grantMedia();
        MainActivity main = Device.startMain().get();
        ((LinearLayout) main.findViewById(R.id.layTimer)).getChildAt(6).performClick();

        // The seventh timer choice, picked above, starts a countdown; a second shutter click
        // during it captures at once and hides the countdown.
        click(main, R.id.btnCapture);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtTimer).getVisibility());
        click(main, R.id.btnCapture);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, main.findViewById(R.id.txtTimer).getVisibility());
        assertTrue(onlyFile().getName().endsWith(".jpg"));
    }

    private static File onlyFile() {
        File[] files = Device.folder().listFiles();
        // Fails unless exactly one file was saved; the folder must exist, because listFiles
        // returns null otherwise.
        assertEquals(1, files.length);
        return files[0];
    }

    private static int inserts(MainActivity main, Uri table, File file) {
        int count = 0;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(main.getContentResolver()).getInsertStatements()) {
            // Counts only the inserts into the given table whose _data column holds the file's
            // absolute path.
            if (insert.getUri().equals(table) && file.getAbsolutePath().equals(insert.getContentValues().getAsString("_data"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * A media store that keeps the `_data` column, as Android 10 and older do.
     */
    private static void acceptMediaRows() {
        // Every insert is accepted and answered with the table uri; queries return no cursor, and
        // updates and deletes change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return uri; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    private static void refuseLastRequest(MainActivity main) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Builds one denied result per requested permission and passes them straight to
        // onRequestPermissionsResult with the request's own code.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
    }
}
