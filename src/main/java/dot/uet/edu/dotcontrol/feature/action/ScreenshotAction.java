/*
 * Starts a screenshot by launching CaptureScreen, which first asks for the capture permission.
 */
package dot.uet.edu.dotcontrol.feature.action;

import android.content.Context;

import dot.uet.edu.dotcontrol.main.CaptureScreen;

public class ScreenshotAction {

    public static void perform(Context context) {
        CaptureScreen.start(context);
    }
}
