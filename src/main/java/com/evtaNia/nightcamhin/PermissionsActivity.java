/*
 * Asks for the camera on every launch and, once it is granted, replaces itself with MainActivity;
 * a refusal only changes the text on screen and asks nothing again.
 */
package com.evtaNia.nightcamhin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera and opens MainActivity once it is granted.
 */
public class PermissionsActivity extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as a refusal; the request
        // code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            // Because this screen finishes, Back from MainActivity does not return to it.
            finish();
        } else {
            ((TextView) findViewById(R.id.txtPermission)).setText(R.string.camera_permission);
        }
    }
}
