package dot.uet.edu.dotcontrol.feature.action;

import android.content.Context;

public class NotificationAction {

    /**
     * Expands the notification panel through the status bar service's hidden
     * expandNotificationsPanel, which needs EXPAND_STATUS_BAR. A failure is only printed.
     */
    public static void perform(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
