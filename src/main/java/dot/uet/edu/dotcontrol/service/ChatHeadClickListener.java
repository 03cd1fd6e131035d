package dot.uet.edu.dotcontrol.service;

import android.content.Context;
import android.view.View;

/** A tap on the floating button opens the menu. */
class ChatHeadClickListener implements View.OnClickListener {

    final ChatHeadService service;

    ChatHeadClickListener(ChatHeadService service, Context context) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.performAction(9);
    }
}
