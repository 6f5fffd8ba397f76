/*
 * Checks the package's own TextView, which loads a font asset named by the customFont attribute,
 * and ArrowView, which passes key, focus, draw and touch events to its ArrowListener. TextView
 * here is the app's class, since android.widget.TextView is not imported and is written out in
 * full where the platform view is meant. The ArrowView test records each callback as a string and
 * compares whole sequences, so both the order of calls and the repeat counts are checked.
 */
package landetix.mynameringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the app's TextView with only customFont set, so that attribute alone decides the
     * typeface.
     */
    private TextView withFont(String font) {
        return new TextView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, font).build());
    }

    @Test
    public void textViewAppliesTheNamedFontAsset() {
        TextView text = withFont("Comme-Regular.ttf");
        assertTrue(text.getTypeface() != null && text.getTypeface() != Typeface.DEFAULT);
        // A font name with no matching asset makes construction throw.
        assertThrows(RuntimeException.class, () -> withFont("Missing.ttf"));
        // Without the attribute the view keeps the default typeface.
        assertEquals(new android.widget.TextView(app).getTypeface(), new TextView(app, Robolectric.buildAttributeSet().build()).getTypeface());
    }

    @Test
    public void arrowViewForwardsKeysFocusDrawAndTouch() {
        ArrowView view = new ArrowView(app, Robolectric.buildAttributeSet().build());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        // With no listener set, the center key is not handled and onKeyDown returns false.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, key));

        List<String> heard = new ArrayList<>();
        view.setListener(new ArrowView.ArrowListener() {
            public void onFocus(ArrowView v) { heard.add("focus"); }
            public void onSelect(ArrowView v) { heard.add("select"); }
            public void onMoveLeft(ArrowView v, int repeat) { heard.add("left" + repeat); }
            public void onMoveRight(ArrowView v, int repeat) { heard.add("right" + repeat); }
            public void onKeyReleased() { heard.add("released"); }
            public void onRender() { heard.add("render"); }
            public void onPress(ArrowView v, float x) { heard.add("press" + (int) x); }
            public void onMove(ArrowView v, float x) { heard.add("move" + (int) x); }
            public void onRelease(ArrowView v) { heard.add("release"); }
        });
        // The earlier press without a listener counts too: presses 2 to 5 step 1, the 6th steps 2.
        for (int i = 0; i < 4; i++)
            assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key));
        // Right follows four lefts with no key release, so the running count reaches 6 and it
        // reports 2.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key);
        assertEquals(List.of("left1", "left1", "left1", "left1", "right2"), heard);
        heard.clear();
        // Key up reports onKeyReleased and resets the count, so the next right reports 1.
        view.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, key);
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key);
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, key);
        // Drawing the view reports onRender.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(List.of("released", "right1", "select", "render"), heard);
        heard.clear();

        // Gaining focus reports onFocus; the touch down, move and up report press, move and
        // release, with x 5 and 7 cut to int in the strings.
        view.onFocusChanged(true, View.FOCUS_DOWN, null);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 7, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 7, 0, 0));
        assertEquals(List.of("focus", "press5", "move7", "release"), heard);
    }
}
