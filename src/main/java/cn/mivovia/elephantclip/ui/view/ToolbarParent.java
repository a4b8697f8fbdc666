/*
 * A LinearLayout that forces its bottom padding to zero before every measure pass, keeping the
 * other three paddings.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 测量前将底部内边距清零
 *
 */
public class ToolbarParent extends LinearLayout {
    
    public ToolbarParent(Context context) {
        super(context);
    }

    public ToolbarParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clearing the padding before super.onMeasure means the current pass already measures
        // without bottom padding.
        setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
