package dot.uet.edu.dotcontrol.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps the floating button and its trash in two overlay windows and moves the button as it is
 * dragged. A drop on the trash asks the controller for action 6, which hides the button.
 */
public class FloatingManager {

    private final Context context;
    private final FloatingController controller;
    private final WindowManager windowManager;
    private int fixedTrashImage;
    private int actionTrashImage;
    private View button;
    private FloatingView trash;
    private WindowManager.LayoutParams buttonParams;
    private WindowManager.LayoutParams trashParams;

    public FloatingManager(Context context, FloatingController controller) {
        this.context = context;
        this.controller = controller;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setFixedTrashImage(int fixedTrashImage) {
        this.fixedTrashImage = fixedTrashImage;
    }

    public void setActionTrashImage(int actionTrashImage) {
        this.actionTrashImage = actionTrashImage;
    }

    /**
     * Puts the button at the left edge, margin in, scaled by ratio, and a hidden trash at the
     * bottom centre. Returns the trash.
     */
    public FloatingView addView(View view, FloatingParams params) {
        button = view;
        button.setScaleX(params.ratio);
        button.setScaleY(params.ratio);
        buttonParams = overlayParams(Gravity.TOP | Gravity.LEFT);
        buttonParams.x = params.margin;
        buttonParams.y = params.margin;
        windowManager.addView(button, buttonParams);
        trash = new FloatingView(context, fixedTrashImage, actionTrashImage);
        trash.setVisibility(View.GONE);
        trashParams = overlayParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        trashParams.y = params.margin;
        windowManager.addView(trash, trashParams);
        return trash;
    }

    private static WindowManager.LayoutParams overlayParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    public void show() {
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        button.setVisibility(View.GONE);
    }

    public void release() {
        windowManager.removeView(button);
        windowManager.removeView(trash);
    }

    /**
     * The button dragged to x, y (its top left on screen), or released there. While it is
     * dragged the trash shows, with the action image while the button's centre is over it.
     */
    public void onPositionChanged(int x, int y, boolean released) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int trashWidth = trash.getBackground().getIntrinsicWidth();
        int trashHeight = trash.getBackground().getIntrinsicHeight();
        int trashLeft = (screen.widthPixels - trashWidth) / 2;
        int trashTop = screen.heightPixels - trashParams.y - trashHeight;
        int centerX = x + button.getWidth() / 2;
        int centerY = y + button.getHeight() / 2;
        boolean overTrash = centerX >= trashLeft && centerX <= trashLeft + trashWidth
                && centerY >= trashTop && centerY <= trashTop + trashHeight;
        buttonParams.x = x;
        buttonParams.y = y;
        windowManager.updateViewLayout(button, buttonParams);
        trash.setActivated(overTrash && !released);
        trash.setVisibility(released ? View.GONE : View.VISIBLE);
        if (overTrash && released) {
            controller.performAction(6);
        }
    }
}
