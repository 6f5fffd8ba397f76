package ui;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider drawn between the rows of the saved lists.
 */
public class ListDivider extends DividerItemDecoration {

    public ListDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
