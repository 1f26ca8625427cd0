/*
 * Shows every file FileManager currently lists as a grid of thumbnails and opens the tapped one
 * full-screen. The adapter asks FileManager for the count and for each file uri on every call, so
 * the grid follows the order of that shared list. The clicked position goes to PhotoViewActivity,
 * which looks up the same index in the same list. Closing the screen broadcasts SHOW_AD.
 */
package com.evtaNia.nightcamhin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtaNia.nightcamhin.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The saved photos and videos, newest first; a tap opens one in PhotoViewActivity.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        GridView gridGallery = findViewById(R.id.gridGallery);
        // Nothing is cached here: the count and the items come from the FileManager singleton each
        // time, so a rescan or a newly added file shows up at the next layout.
        gridGallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return FileManager.getInstance().getFilesCount();
            }

            @Override
            public String getItem(int position) {
                return FileManager.getInstance().getFileUri(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // A recycled cell keeps its scale type and size, so only a fresh one gets them;
                // its height is a third of the grid's width.
                if (imageView == null) {
                    imageView = new ImageView(GalleryActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            parent.getWidth() / 3));
                }
                // The image loader was set up in NVApplication and fills the cell asynchronously,
                // so a recycled cell is simply pointed at the new uri.
                ImageLoader.getInstance().displayImage(getItem(position), imageView);
                return imageView;
            }
        });
        gridGallery.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(this, PhotoViewActivity.class);
            // The index points into FileManager's list, so it only matches while that list keeps
            // the order shown here.
            i.putExtra("pos", position);
            startActivity(i);
        });
    }

    /**
     * Leaving the gallery is a moment for an interstitial.
     */
    @Override
    public void finish() {
        super.finish();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }
}
