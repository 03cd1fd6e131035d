package dot.uet.edu.dotcontrol.feature.action;

import dot.uet.edu.dotcontrol.service.ChatHeadService;

public class TorchAction {

    /** Turns the flashlight on or off; the service holds the one camera it uses. */
    public static void perform() {
        ChatHeadService.instance.toggleFlashlight();
    }
}
