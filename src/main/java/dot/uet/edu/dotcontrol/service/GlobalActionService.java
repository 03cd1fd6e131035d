/*
 * Registers its receiver only once the system connects the service and unregisters it on unbind,
 * so the broadcasts act only while the service is bound. Accessibility events and interrupts are
 * ignored, and the service serves only to perform global actions.
 */
package dot.uet.edu.dotcontrol.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service. While connected it turns ChatHeadService's "action_back_button"
 * and "action_open_notification" broadcasts into the global back and notifications actions.
 */
public class GlobalActionService extends AccessibilityService {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_back_button".equals(intent.getAction())) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            } else {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        IntentFilter filter = new IntentFilter("action_back_button");
        filter.addAction("action_open_notification");
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterReceiver(receiver);
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
