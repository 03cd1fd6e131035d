package dot.uet.edu.dotcontrol;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import dot.uet.edu.dotcontrol.main.MainActivity;
import dot.uet.edu.dotcontrol.service.ChatHeadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: starting the app from its launcher, touches, what it started. */
final class Host {

    /** Opens the launcher activity and starts the service it asks for, as Android would. */
    static ServiceController<ChatHeadService> start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedService();
        ServiceController<ChatHeadService> service = Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Ends the service and what a process restart would clear. */
    static void stop(ServiceController<ChatHeadService> service) {
        service.destroy();
        ChatHeadService.active = true;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
