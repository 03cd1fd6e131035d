package dot.uet.edu.dotcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;

/**
 * Takes one screenshot with the projection that CaptureScreen was granted: a virtual display of the
 * screen draws into the capture helper, which saves the first image as a PNG; then the display and
 * projection are released and the service stops.
 */
public class CaptureScreenService extends Service {

    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DATA = "result_data";

    VirtualDisplay virtualDisplay;
    MediaProjection projection;
    CaptureHelper captureHelper;
    final Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0),
                (Intent) intent.getParcelableExtra(EXTRA_RESULT_DATA));
        // Android 14 makes a virtual display only for a projection with a callback.
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        captureHelper = new CaptureHelper(this, metrics.widthPixels, metrics.heightPixels);
        handler.post(new VirtualDisplayRunner(this));
        return START_NOT_STICKY;
    }

    /** Called by the capture helper once the screenshot is saved. */
    void onCaptured() {
        virtualDisplay.release();
        projection.stop();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
