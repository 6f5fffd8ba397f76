package landetix.mynameringtonemaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextView that applies a font asset named by the first attribute of R.styleable.MyComponent.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyComponent,0,0);
        // the first attribute holds the font asset path
        String fontName= styledAttributes.getString(0);
        styledAttributes.recycle();
        loadFont(fontName);
    }
    /**
     * Skipped in the layout editor, where assets are not loaded. A null name, meaning the
     * attribute is unset, keeps the default typeface.
     */
    private void loadFont(String fontName) {
        if(!isInEditMode() && fontName != null) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
            setTypeface(myTypeface);
        }
    }

    /**
     * Same font lookup as the two-argument constructor.
     */
    public TextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyComponent,0,0);

        String fontName=styledAttributes.getString(0);
        styledAttributes.recycle();
        loadFont(fontName);
    }

    /**
     * A code-built instance keeps the default typeface.
     */
    public TextView(Context context) {

        super(context);
    }
}
