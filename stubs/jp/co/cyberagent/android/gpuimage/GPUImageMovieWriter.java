// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
// It makes the file that it is told and closes it; no frames are encoded.
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    private FileOutputStream output;

    public void startRecording(String outputPath, int width, int height, int degree) {
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (output == null) return;
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        output = null;
    }
}
