// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
// It keeps its filter and saves what the view draws as a JPEG.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * Only stores the filter in this stub, unlike GPUImage, which also hands it to its GPUImage
     * and re-renders.
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Does nothing in this stub, unlike GPUImage, which pauses its GL surface.
     */
    public void onPause() {
    }

    /**
     * Writes Pictures/folderName/fileName turned by degree, then calls back on the main thread.
     */
    public void saveToPictures(String folderName, String fileName, int degree, OnPictureSavedListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Draws the plain views, so no filter shows, unlike GPUImage, which reads back the
        // rendered GL frame.
        draw(new Canvas(bitmap));
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(file));
    }
}
