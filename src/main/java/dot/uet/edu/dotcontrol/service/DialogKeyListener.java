/*
 * Key listener for the menu dialog: on the Home key it dismisses the dialog and shows the button
 * through the static floatingManager, ignoring any exception, and it returns false so the key is
 * not consumed.
 */
package dot.uet.edu.dotcontrol.service;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements  DialogInterface.OnKeyListener {

    final ChatHeadService service ;

    DialogKeyListener(ChatHeadService service ) {
        this.service = service ;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            dialog.dismiss();
            try {
                ChatHeadService.floatingManager.show();
            } catch (Exception e) {
            }
        }
        return false;
    }
}
