package landetix.mynameringtonemaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A focusable image view that forwards arrow key, focus and touch interactions to a listener.
 */
public class ArrowView extends ImageView {

    // Callback object for those interested in receiving arrow key interactions with this control.
    private ArrowListener listener;

    // Counter for keeping track of how many times the arrow key has been repeatedly pressed.
    private int repeatCount;

    /**
     * Constructs a new ArrowView instance.
     */
    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        repeatCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The listener is told after every draw of the image.
        if (listener != null)
            listener.onRender();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null)
            listener.onFocus(this);
        // The listener hears about focus before the superclass handles the change.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The step grows with the square root of consecutive presses. Presses 1–5 give 1, 6–15
        // give 2, and 16–35 give 3. The count rises even with no listener.
        int repeat = (int) Math.sqrt((++repeatCount / 2) + 1);
        if (listener != null) {
            // Center, left and right are consumed only while a listener is set. Everything else
            // goes to ImageView.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onSelect(this);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onMoveLeft(this, repeat);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onMoveRight(this, repeat);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the count, so the next press starts again at step 1.
        repeatCount = 0;
        if (listener != null)
            listener.onKeyReleased();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the key paths, these calls expect a listener to be set. Positions are raw screen
        // X, not view-relative.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested first, so onFocus can fire before onPress.
                requestFocus();
                listener.onPress(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onRelease(this);
                break;
        }
        // Always returns true so the view keeps getting the MOVE and UP events of the gesture.
        return true;
    }

    /**
     * Listener interface for those who are interested in arrow key interactions with this view.
     */
    public interface ArrowListener {
        void onFocus(ArrowView view);

        void onSelect(ArrowView view);

        void onMoveLeft(ArrowView view, int repeat);

        void onMoveRight(ArrowView view, int repeat);

        void onKeyReleased();

        void onRender();

        void onPress(ArrowView view, float x);

        void onMove(ArrowView view, float x);

        void onRelease(ArrowView view);
    }

    /**
     * Allows this view to have a listener to respond to arrow key interactions.
     */
    public void setListener(ArrowListener listener) {
        this.listener = listener;
    }

}
