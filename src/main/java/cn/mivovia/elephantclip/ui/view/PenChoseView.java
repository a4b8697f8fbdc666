/*
 * A horizontal picker of five round pen dots of growing size, separated by small bars and laid out
 * by hand. The constructor builds all nine child views and their sizes once. onLayout attaches the
 * children to this view and places them left to right without gaps, each one centred vertically,
 * while onMeasure takes its size only from an exact spec. Dot clicks go to a PenChoseClickListener
 * built with this view, and the ItemClickListener given to the setter is kept in a public field.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.picture.click.ItemClickListener;
import app.player.listener.PenChoseClickListener;
import cn.mivovia.elephantclip.R;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 画笔选择图
 *
 */
public class PenChoseView extends LinearLayout {

    /**画笔图标相关信息*/
    public static class PenItem{
        public View itemView;
        public int itemWidth;
        public int itemHeight;
    }

    /**
     * Built once in the constructor. onLayout reads itemWidth and itemHeight here instead of
     * measuring the child views.
     */
    public List<PenItem> items;

    /**
     * Scratch bounds of the item being placed, reset at the start of each layout pass.
     */
    public int currentLeft;
    public int currentTop;
    public int currentRight;
    public int currentBottom;

    // 默认大小
    public int defaultSize = 0;
    public ItemClickListener listener;

    public PenChoseView(Context context) {
        this(context, null);
    }

    public PenChoseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 用于初始化相关的 画笔点
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PenChoseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
        currentLeft = 0;
        currentTop = 0;
        currentRight = 0;
        currentBottom = 0;
        // There are nine items: indexes 0, 2, 4, 6 and 8 are dots, and 1, 3, 5 and 7 are
        // separators. Each view id equals its index.
        for (int i = 0; i < 9; i++) {
            PenItem item = new PenItem();
            View itemView = new View(context);
            itemView.setId(i);
            int width = 0;
            int height = 0;
            // 奇数为分隔条，偶数为可点击的画笔点
            if (i % 2 == 1) {
                width = PayResultActivity.Utils.dpToPx(14);
                height = PayResultActivity.Utils.dpToPx(2);
                itemView.setBackgroundResource(R.drawable.shape_player_pen_emoji);
            } else {
                // The dot sizes passed to dpToPx grow by 2 per step, giving 10, 12, 14, 16 and 18.
                // Only the dots get a click listener.
                width = PayResultActivity.Utils.dpToPx(10 + i);
                height = PayResultActivity.Utils.dpToPx(10 + i);
                itemView.setBackgroundResource(R.drawable.shape_player_pen_solid);
                itemView.setOnClickListener(new PenChoseClickListener(this));
            }
            itemView.setLayoutParams(new MarginLayoutParams(width, height));
            item.itemView = itemView;
            item.itemWidth = width;
            item.itemHeight = height;
            items.add(item);
        }
    }

    /**
     * 布局摆放
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        currentLeft = 0;
        currentRight = 0;
        currentTop = 0;
        currentBottom = 0;
        for (int i = 0; i < PayResultActivity.Utils.size(items); i++) {
            PenItem item = items.get(i);
            View icon = item.itemView;
            // Each pass detaches and re-adds every item, so the children end up attached to this
            // view in list order.
            if (icon.getParent() != null) {
                ((ViewGroup) icon.getParent()).removeView(icon);
            }
            addView(icon);
            // 每次移动左侧一段 距离
            currentLeft = currentRight;
            // Each item starts where the previous one ended, so the total width is the sum of the
            // widths passed to dpToPx: 70 for the dots plus 56 for the separators.
            currentRight = currentLeft + item.itemWidth;
            // Items are centred vertically. For example, a 60 px tall view and a 30 px item give
            // top 15 and bottom 45.
            currentTop = (getHeight() - item.itemHeight) / 2;
            currentBottom = currentTop + item.itemHeight;
            // 目前是 y轴是居中展示的
            icon.layout(currentLeft, currentTop, currentRight, currentBottom);
        }
    }

    public int measuredWidth;
    public int measuredHeight;

    /**
     * 测量算法
     * 仅 EXACTLY 使用给定尺寸，其余情况使用默认大小
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = resolveSize(widthMeasureSpec);
        measuredHeight = resolveSize(heightMeasureSpec);;
        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    /**
     * 根据相关策略测量 相关的宽高
     *
     * @param measureSpec
     * @return
     */
    public final int resolveSize(int measureSpec) {
        int rs;
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (MeasureSpec.EXACTLY == mode) {
            rs = size;
        } else if (MeasureSpec.AT_MOST == mode) {
            // wrap_content and unspecified specs both fall back to defaultSize, which is 0 unless
            // it is changed.
            rs = defaultSize;
        } else {
            rs = defaultSize;
        }
        return rs;
    }

    /**
     * 设置相关的监听逻辑
     *
     * @param listener
     */
    public void setPenChoseViewListener(ItemClickListener listener){
        this.listener = listener;
    }

}
