/*
 * Robolectric tests drive a running ChatHeadService through its screenshot action into the
 * CaptureScreen activity, then answer that activity's screen-capture request with either a grant
 * or a refusal. On a grant, the test builds CaptureScreenService from the intent the activity
 * started and draws a frame onto the virtual display's surface. It then checks that a PNG of
 * display width in that colour is written to the pictures directory and that the service stops
 * itself. The DrawnImage shadow supplies the pixels of images read from that surface. The service
 * is started before each test and stopped after it, and request stores the capture intent in
 * captureRequest so that a test can deliver the result.
 */
package dot.uet.edu.dotcontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.View;

import dot.uet.edu.dotcontrol.main.CaptureScreen;
import dot.uet.edu.dotcontrol.service.CaptureScreenService;
import dot.uet.edu.dotcontrol.service.ChatHeadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screenshot (8 and 18): the capture request, and the capture once it is granted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotTest.DrawnImage.class)
public class ScreenshotTest {

    /** The host's image reader leaves an image's pixels to native code; here they are the magenta that the display drew (the same in RGBA and BGRA order). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class DrawnImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real image this shadow stands behind; its width and height size the pixel buffer.
         */
        @RealObject
        Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Four bytes per pixel, so a 1080 by 1920 image needs 8,294,400 bytes; because the
            // size is a multiple of four, the loop below fills it with whole pixels.
            ByteBuffer pixels = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4);
            while (pixels.hasRemaining()) {
                pixels.put(new byte[]{(byte) 255, 0, (byte) 255, (byte) 255});
            }
            // Without the rewind the position would sit at the limit, and whoever reads the plane
            // would see no bytes.
            pixels.rewind();
            // The plane class is only reachable by reflection, so it is built that way here; the
            // row stride of width times four and the pixel stride of four match the tightly packed
            // buffer.
            return new Image.Plane[]{(Image.Plane) ReflectionHelpers.callConstructor(
                    (Class<?>) ReflectionHelpers.loadClass(Image.class.getClassLoader(), "android.media.ImageReader$SurfaceImage$SurfacePlane"),
                    ReflectionHelpers.ClassParameter.from(image.getClass(), image), ReflectionHelpers.ClassParameter.from(int.class, image.getWidth() * 4),
                    ReflectionHelpers.ClassParameter.from(int.class, 4), ReflectionHelpers.ClassParameter.from(ByteBuffer.class, pixels))};
        }
    }

    ServiceController<ChatHeadService> service;
    /**
     * Set by request and passed back with the result so the activity can match the reply to its
     * request.
     */
    Intent captureRequest;

    @Before
    public void start() {
        service = Host.start();
    }

    @After
    public void stop() {
        Host.stop(service);
    }

    /** The menu's screenshot item up to the capture request, which the activity opens. */
    Activity request(int id) {
        service.get().performAction(9);
        service.get().performAction(id);
        Host.idle();
        // By the time the capture request opens, the menu dialog is closed and the chat head is
        // showing again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ChatHeadService.chatHead.getVisibility());
        Intent opened = Host.nextActivity();
        assertEquals(CaptureScreen.class.getName(), opened.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(CaptureScreen.class, opened).setup().get();
        // A fresh capture intent from the system service gives the component the activity should
        // have started for a result.
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        captureRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(capture.getComponent(), captureRequest.getComponent());
        // The activity stays open while it waits for the user's answer.
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void grantedCaptureSavesTheScreenAsPng() {
        Activity activity = request(8);
        // The grant as the system hands it back: the projection's binder in the result.
        Binder token = new Binder();
        // The interface attached to the token lets the binder answer locally; the proxy returns
        // the token for asBinder and the default of its return type (null, zero or false) for
        // every other method.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? token : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())),
                IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(activity).receiveResult(captureRequest, Activity.RESULT_OK, new Intent().putExtras(extras));
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(CaptureScreenService.class.getName(), started.getComponent().getClassName());

        // Start flags 0 and start id 1.
        ServiceController<CaptureScreenService> capture = Robolectric.buildService(CaptureScreenService.class, started).create().startCommand(0, 1);
        Host.idle();
        Object helper = ReflectionHelpers.getField(capture.get(), "captureHelper");
        Surface surface = ReflectionHelpers.callInstanceMethod(helper, "getSurface");
        // The helper's surface must be the one the virtual display renders into, or the frame
        // drawn next would never reach the reader.
        assertEquals(surface, ((VirtualDisplay) ReflectionHelpers.getField(capture.get(), "virtualDisplay")).getSurface());
        // Posting one frame lets the reader deliver an image, and the idle afterwards lets the
        // service handle it.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.MAGENTA);
        surface.unlockCanvasAndPost(canvas);
        Host.idle();
        File[] pictures = capture.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals(ChatHeadService.displayMetrics.widthPixels, png.getWidth());
        // A magenta pixel shows that the shadow's bytes reached the saved file.
        assertEquals(Color.MAGENTA, png.getPixel(10, 10));
        assertTrue(shadowOf(capture.get()).isStoppedBySelf());
    }

    @Test
    public void refusedCaptureStartsNothing() {
        Activity activity = request(18);
        // A refusal carries no data intent.
        shadowOf(activity).receiveResult(captureRequest, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        // Without a grant, no capture service is started.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
