package dot.uet.edu.dotcontrol.floatingview;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * The trash the button is dropped on. It shows the fixed image, and the action image while it is
 * activated, that is while the button is over it.
 */
public class FloatingView extends View {

    public FloatingView(Context context, int fixedImage, int actionImage) {
        super(context);
        StateListDrawable images = new StateListDrawable();
        images.addState(new int[]{android.R.attr.state_activated}, context.getResources().getDrawable(actionImage));
        images.addState(new int[]{}, context.getResources().getDrawable(fixedImage));
        setBackground(images);
    }
}
