package dot.uet.edu.dotcontrol.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dot.uet.edu.dotcontrol.service.ChatHeadService;

/** The tap on the notification of a hidden button: shows the button and removes the notification. */
public class SwitchSmartTouch extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ChatHeadService.active) {
            ChatHeadService.active = true;
            ChatHeadService.floatingManager.show();
            ChatHeadService.hideNotification();
        }
    }
}
