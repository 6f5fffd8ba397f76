/*
 * A text span that draws and measures text in a given Typeface, imitating any bold or italic style
 * the surrounding text had that the typeface cannot supply.
 */
package landetix.mynameringtonemaker;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class ActionbarCus extends TypefaceSpan {

    private final Typeface typeface;

    public ActionbarCus(String family,Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    // Fakes the bold and italic styles of the old typeface that the new one lacks.
    private static void applyTypeface(Paint paint, Typeface tf) {
        final Typeface oldtf = paint.getTypeface();
        final int oldStyle = oldtf == null ? 0 : oldtf.getStyle();
        // Keeps the old style bits the new typeface lacks: old BOLD_ITALIC (3) over a BOLD (1)
        // typeface gives 3 & ~1 = 2, italic only, so only the skew is faked.
        final int fakeStyle = oldStyle & ~tf.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
