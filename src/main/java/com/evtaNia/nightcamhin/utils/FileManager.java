/*
 * Keeps one in-memory list of the saved .jpg and .mp4 files, newest first, shared by every screen
 * through the singleton. initPhotosPaths rebuilds the list from the folder, and addPhoto and
 * addVideo put new files at the front without a rescan. The getters turn list positions into file
 * uris.
 */
package com.evtaNia.nightcamhin.utils;

import android.net.Uri;
import android.os.Environment;

import com.evtaNia.nightcamhin.NVApplication;
import com.evtaNia.nightcamhin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The photos and videos saved in Pictures/<folder_name>, newest first.
 */
public class FileManager {
    private static FileManager instance;

    private final List<File> files = new ArrayList<>();

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public void initPhotosPaths() {
        files.clear();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        // listFiles returns null when the folder does not exist, which leaves the list empty.
        File[] list = dir.listFiles((d, name) -> name.endsWith(".jpg") || name.endsWith(".mp4"));
        if (list != null) {
            files.addAll(Arrays.asList(list));
            // reversed() turns the whole comparison round, so files with the same modification
            // time are listed by name in descending order: a.jpg and b.jpg saved together list
            // b.jpg first.
            files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        }
    }

    public void addPhoto(File file) {
        // Inserting at index 0 keeps the newest-first order that initPhotosPaths set.
        files.add(0, file);
    }

    public void addVideo(File file) {
        files.add(0, file);
    }

    public int getFilesCount() {
        return files.size();
    }

    /**
     * A file:// uri of the file at pos, newest first.
     */
    public String getFileUri(int pos) {
        // pos must be from 0 to getFilesCount() - 1; List.get throws otherwise.
        return Uri.fromFile(files.get(pos)).toString();
    }

    /**
     * A file:// uri of the newest file, or null when there is none.
     */
    public String getNewPhotoUri() {
        return files.isEmpty() ? null : getFileUri(0);
    }
}
