/*
 * Runs as a short-lived activity. start launches it in a new task, and onCreate at once shows the
 * system's screen capture consent. onActivityResult passes an approved result code and data on to
 * CaptureScreenService, then finishes the activity whatever the answer.
 */
package dot.uet.edu.dotcontrol.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import dot.uet.edu.dotcontrol.service.CaptureScreenService;

/**
 * Asks for the screen capture permission and, when it is granted, hands the grant to
 * CaptureScreenService, which takes the screenshot.
 */
public class CaptureScreen extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, CaptureScreen.class);
        // NEW_TASK lets callers without an activity, such as ScreenshotAction's context, start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal still reaches finish, so the activity never stays open.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, CaptureScreenService.class);
            intent.putExtra(CaptureScreenService.EXTRA_RESULT_CODE, resultCode);
            intent.putExtra(CaptureScreenService.EXTRA_RESULT_DATA, data);
            startService(intent);
        }
        finish();
    }
}
