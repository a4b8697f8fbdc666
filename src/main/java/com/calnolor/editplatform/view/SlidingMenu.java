package com.calnolor.editplatform.view;

import android.content.Context;
import android.view.View;

/**
 * Swipe menu of a list row. BaseRecyclerAdapter only declares fields of this type and never
 * reads them, so nothing more is needed here.
 */
public class SlidingMenu extends View {

    /**
     * With only this constructor, inflating the view from an XML layout fails.
     */
    public SlidingMenu(Context context) {
        super(context);
    }
}
