/*
 * Brings up the home screen by starting the home launcher. NEW_TASK lets a non-activity context,
 * such as a service, start it.
 */
package dot.uet.edu.dotcontrol.feature.action;

import android.content.Context;
import android.content.Intent;

public class HomeAction {

    /** Shows the home screen. */
    public static void perform(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
