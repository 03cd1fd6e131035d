/*
 * Turns touch events on the floating button into a tap, a drag or a long press, tracked in screen
 * coordinates so moving the overlay window does not upset the offsets. Down arms a long-press
 * timer. A move past offSetInner turns the touch into a drag and cancels that timer. Up ends a
 * drag, or clicks when neither a drag nor a long press happened.
 */
package dot.uet.edu.dotcontrol.movingbutton;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The floating button. A touch that moves less than offSetInner px is a tap, a longer one drags
 * the button and reports where to its OnPositionChangedListener, and holding still is a long
 * click. A press vibrates for vibrationDuration ms; a tap clicks at eventVolume (0 to 100).
 */
public class MovingButton extends View {

    public interface OnPositionChangedListener {
        /** x, y: the button's top left on screen; released: the drag has ended there. */
        void onPositionChanged(int x, int y, boolean released);
    }

    private OnPositionChangedListener onPositionChangedListener;
    private MoveDirection moveDirection;
    private int offSetOuter;
    private int offSetInner;
    private int vibrationDuration;
    private int eventVolume;
    private float downX;
    private float downY;
    /**
     * Screen position of the view's top left at the down event, the base each drag offset is added
     * to.
     */
    private float startLeft;
    private float startTop;
    private boolean dragging;
    /**
     * Set once the long press has fired, so the following up is not also taken as a tap.
     */
    private boolean longClicked;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longClicked = true;
            performLongClick();
        }
    };

    public MovingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // performClick's own sound would play at the system's volume; the tap plays one at eventVolume.
        setSoundEffectsEnabled(false);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.onPositionChangedListener = listener;
    }

    public void setMoveDirection(MoveDirection moveDirection) {
        this.moveDirection = moveDirection;
    }

    public void setOffSetOuter(int offSetOuter) {
        this.offSetOuter = offSetOuter;
    }

    public void setOffSetInner(int offSetInner) {
        this.offSetInner = offSetInner;
    }

    public void setVibrationDuration(int vibrationDuration) {
        this.vibrationDuration = vibrationDuration;
    }

    public void setEventVolume(int eventVolume) {
        this.eventVolume = eventVolume;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: the view is always offSetOuter px square, and 0 until that
        // is set.
        setMeasuredDimension(offSetOuter, offSetOuter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets from the down point. On the down event they use the previous touch's values and
        // are not read.
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // getX is relative to the view, so subtracting it from the raw point gives the
                // view's top left on screen. For example, raw 300 and local 40 give 260.
                startLeft = downX - event.getX();
                startTop = downY - event.getY();
                dragging = false;
                longClicked = false;
                if (vibrationDuration > 0) {
                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationDuration);
                }
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // With offSetInner 70, a move of 30, 40 is 50 px and still a tap. A move of 42, 56
                // is 70 px and starts the drag.
                if (!dragging && Math.hypot(dx, dy) >= offSetInner) {
                    dragging = true;
                    removeCallbacks(longPress);
                }
                if (dragging && onPositionChangedListener != null) {
                    onPositionChangedListener.onPositionChanged((int) (startLeft + dx), (int) (startTop + dy), false);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragging) {
                    if (onPositionChangedListener != null) {
                        onPositionChangedListener.onPositionChanged((int) (startLeft + dx), (int) (startTop + dy), true);
                    }
                } else if (!longClicked) {
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                            .playSoundEffect(AudioManager.FX_KEY_CLICK, eventVolume / 100f);
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch reports nothing, and a drag in progress stays where its last
                // move put it.
                removeCallbacks(longPress);
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }
}
