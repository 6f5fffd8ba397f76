package ui;

import landetix.mynameringtonemaker.R;

/**
 * Attribute arrays of the app's declare-styleables.
 */
public final class Styleable {
    /** MyComponent; its first attribute names the font asset. */
    public static final int[] MyComponent = R.styleable.MyComponent;
}
