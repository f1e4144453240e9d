/*
 * Picture callback that writes the captured bytes to the stream given at construction, flushes it
 * and then closes it in every case. Each instance can therefore save only one picture, and write
 * errors are only printed.
 */
package camera.ui;

import android.hardware.Camera;

import java.io.OutputStream;

public class PictureSaver implements Camera.PictureCallback{
    public OutputStream output;
    public PictureSaver(OutputStream outputStream) {
        this.output = outputStream;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            output.write(data);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
