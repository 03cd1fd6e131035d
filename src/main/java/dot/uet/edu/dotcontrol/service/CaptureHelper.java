package dot.uet.edu.dotcontrol.service;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The surface the capture's virtual display draws into. Its first image is saved as a PNG in the
 * app's pictures folder, after which the service is told to release the capture.
 */
class CaptureHelper implements ImageReader.OnImageAvailableListener {

    final CaptureScreenService service;
    final ImageReader imageReader;

    CaptureHelper(CaptureScreenService service, int width, int height) {
        this.service = service;
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this, service.handler);
    }

    int getWidth() {
        return imageReader.getWidth();
    }

    int getHeight() {
        return imageReader.getHeight();
    }

    Surface getSurface() {
        return imageReader.getSurface();
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        reader.setOnImageAvailableListener(null, null);
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer pixels = plane.getBuffer();
        // A row may hold padding past the image's width; the bitmap takes it in and is cropped.
        int rowWidth = plane.getRowStride() / plane.getPixelStride();
        Bitmap bitmap = Bitmap.createBitmap(rowWidth, image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());
        image.close();
        File folder = service.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        reader.close();
        service.onCaptured();
    }
}
