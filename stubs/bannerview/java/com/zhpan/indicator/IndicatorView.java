/*
 * Stand-in for the indicator library's IndicatorView (com.zhpan.indicator), which no registry
 * serves. Written for this project: a row of sliders (dots, dashes or round rects) that marks the
 * current page of a BannerViewPager, with only the members the banner stand-in uses.
 */
package com.zhpan.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one slider per page in a row and sizes itself from the slider widths and gaps, while the
 * banner feeds it page events. In NORMAL mode only onPageSelected moves the mark, which jumps. In
 * every other mode only onPageScrolled moves it, and checkedWeight blends colour and width from
 * the current slider to the next by the scroll offset, wrapping past the last page. Nothing is
 * drawn with fewer than two pages, and an unset height falls back to half the normal width.
 */
public class IndicatorView extends View {

    public static final int STYLE_CIRCLE = 0;
    public static final int STYLE_ROUND_RECT = 4;

    /** NORMAL jumps to the selected page; every other mode follows the scroll progress. */
    public static final int SLIDE_NORMAL = 0;

    public static final int DEFAULT_NORMAL_COLOR = 0x8C18171C;
    public static final int DEFAULT_CHECKED_COLOR = 0x8C6C6D72;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private int indicatorStyle = STYLE_CIRCLE;
    private int slideMode = SLIDE_NORMAL;
    private int normalColor = DEFAULT_NORMAL_COLOR;
    private int checkedColor = DEFAULT_CHECKED_COLOR;
    private float normalSliderWidth;
    private float checkedSliderWidth;
    private float sliderGap;
    private float sliderHeight;

    private int pageSize;
    private int currentPosition;
    private float slideProgress;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float eightDp = 8 * getResources().getDisplayMetrics().density;
        normalSliderWidth = eightDp;
        checkedSliderWidth = eightDp;
        sliderGap = eightDp;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        requestLayout();
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        invalidate();
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setSliderWidth(float normalWidth, float checkedWidth) {
        this.normalSliderWidth = normalWidth;
        this.checkedSliderWidth = checkedWidth;
        requestLayout();
    }

    public void setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
        requestLayout();
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
        requestLayout();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        if (currentPosition >= pageSize) {
            currentPosition = 0;
            slideProgress = 0;
        }
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideMode == SLIDE_NORMAL || pageSize == 0) {
            return;
        }
        currentPosition = position % pageSize;
        slideProgress = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        if (slideMode != SLIDE_NORMAL || pageSize == 0) {
            return;
        }
        currentPosition = position % pageSize;
        slideProgress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = Math.max(normalSliderWidth, checkedSliderWidth);
        float width = pageSize == 0 ? 0
                : normalSliderWidth * (pageSize - 1) + maxWidth + sliderGap * (pageSize - 1);
        float height = indicatorStyle == STYLE_CIRCLE ? maxWidth : getSliderHeight();
        setMeasuredDimension(resolveSize((int) Math.ceil(width + getPaddingLeft() + getPaddingRight()), widthMeasureSpec),
                resolveSize((int) Math.ceil(height + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageSize <= 1) {
            return;
        }
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = getPaddingTop() + contentHeight / 2;
        float height = getSliderHeight();
        float x = getPaddingLeft();
        for (int i = 0; i < pageSize; i++) {
            float weight = checkedWeight(i);
            float width = normalSliderWidth + (checkedSliderWidth - normalSliderWidth) * weight;
            paint.setColor((Integer) argbEvaluator.evaluate(weight, normalColor, checkedColor));
            if (indicatorStyle == STYLE_CIRCLE) {
                canvas.drawCircle(x + width / 2, centerY, width / 2, paint);
            } else {
                rect.set(x, centerY - height / 2, x + width, centerY + height / 2);
                float radius = indicatorStyle == STYLE_ROUND_RECT ? height / 2 : 0;
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            x += width + sliderGap;
        }
    }

    /**
     * 1 for the slider of the current page, 0 for the others; while scrolling, the weight passes
     * from the current slider to the next one.
     */
    private float checkedWeight(int index) {
        if (index == currentPosition) {
            return 1f - slideProgress;
        }
        if (index == (currentPosition + 1) % pageSize) {
            return slideProgress;
        }
        return 0f;
    }

    private float getSliderHeight() {
        return sliderHeight > 0 ? sliderHeight : normalSliderWidth / 2;
    }
}
