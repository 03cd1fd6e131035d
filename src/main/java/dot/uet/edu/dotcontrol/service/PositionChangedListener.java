/*
 * Forwards each drag step and the release from MovingButton to the service's FloatingManager,
 * looked up again on every call rather than held.
 */
package dot.uet.edu.dotcontrol.service;

import dot.uet.edu.dotcontrol.movingbutton.MovingButton;

/** Hands the button's drag to the service's FloatingManager. */
class PositionChangedListener implements MovingButton.OnPositionChangedListener {

    final ChatHeadService service;

    PositionChangedListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onPositionChanged(int x, int y, boolean released) {
        service.getFloatingManager().onPositionChanged(x, y, released);
    }
}
