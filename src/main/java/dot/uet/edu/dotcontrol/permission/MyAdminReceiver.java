package dot.uet.edu.dotcontrol.permission;

import android.app.admin.DeviceAdminReceiver;

/** The device admin whose force-lock policy lets ChatHeadService lock the screen. */
public class MyAdminReceiver extends DeviceAdminReceiver {
}
