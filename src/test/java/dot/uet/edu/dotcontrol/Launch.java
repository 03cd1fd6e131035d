package dot.uet.edu.dotcontrol;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import dot.uet.edu.dotcontrol.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the host's part under Robolectric. It opens the app from its
 * launcher, starts the service that the app asked for as Android would, and prints the windows
 * that are then on screen. Run by name only: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        System.out.println("started: " + service.getComponent().getClassName());
        Robolectric.buildService(dot.uet.edu.dotcontrol.service.ChatHeadService.class, service).create().startCommand(0, 1);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(application.getSystemService(WindowManager.class))).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println("window: " + view.getClass().getSimpleName() + " at " + params.x + "," + params.y
                    + " " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }
}
