/*
 * Displays one saved file full-screen through the image loader, found by its index in
 * FileManager's list.
 */
package com.evtaNia.nightcamhin;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaNia.nightcamhin.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the saved file at the "pos" extra.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Without the extra, index 0 (the newest file) is shown; the index is only valid while the
        // list keeps the gallery's order.
        int pos = getIntent().getIntExtra("pos", 0);
        ImageView imgPhoto = findViewById(R.id.imgPhoto);
        ImageLoader.getInstance().displayImage(FileManager.getInstance().getFileUri(pos), imgPhoto);
    }
}
