/*
 * Reports whether GlobalActionService is turned on, by splitting the secure setting that lists
 * enabled accessibility services on colons and comparing each entry, unflattened, with the
 * service's component name.
 */
package dot.uet.edu.dotcontrol.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import dot.uet.edu.dotcontrol.service.GlobalActionService;

public class PermissionUtil {

    /** Whether the user has turned on the app's accessibility service. */
    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A setting that is not present counts as off.
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, GlobalActionService.class);
        for (String name : TextUtils.split(enabled, ":")) {
            // An entry that does not parse unflattens to null, which never equals the component,
            // so it is skipped.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
