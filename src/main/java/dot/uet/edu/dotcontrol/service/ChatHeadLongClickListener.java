package dot.uet.edu.dotcontrol.service;

import android.view.View;

/** A long press on the floating button locks the screen. */
class ChatHeadLongClickListener implements View.OnLongClickListener {

    final ChatHeadService service;

    ChatHeadLongClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        service.performAction(0);
        return true;
    }
}
