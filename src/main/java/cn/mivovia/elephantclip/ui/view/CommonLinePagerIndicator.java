/*
 * Draws a rounded, gradient-filled line under a tab strip that follows page scrolling. The
 * navigator supplies tab positions through onPositionDataProvide, and each onPageScrolled computes
 * indicatorRect by blending the current and next tab's edges through the start and end
 * interpolators, sets a gradient shader for that rect and invalidates. onDraw only paints
 * indicatorRect, and mode chooses which tab edges the line follows.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class CommonLinePagerIndicator extends View implements IPagerIndicator {

    /**
     * 0 follows item edges, 1 content edges, 2 a fixed lineWidth centred on the item; setMode
     * rejects other values.
     */
    public int mode;
    /**
     * yOffset lifts the line from the bottom; xOffset insets it from the edges in modes 0 and 1.
     */
    public float yOffset;
    public float xOffset;
    public float roundRadius;
    public float lineHeight;
    public float lineWidth;

    /**
     * Separate interpolators for the left and right edges let the two ends move at different
     * rates; the setters replace null with linear.
     */
    public Interpolator startInterpolator = new LinearInterpolator();
    public Interpolator endInterpolator = new LinearInterpolator();
    public Paint paint;
    public RectF indicatorRect = new RectF();
    public List<PositionData> positionDataList;

    public CommonLinePagerIndicator(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = PayResultActivity.Utils.dpToPx(3);
        lineWidth = PayResultActivity.Utils.dpToPx(10);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without position data the rect keeps its last value.
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }

        PositionData current = CommonUtil.getCircularItem(positionDataList, position);
        PositionData next = CommonUtil.getCircularItem(positionDataList, position + 1);

        float leftX;
        float nextLeftX;
        float rightX;
        float nextRightX;

        // 0: item edges, 1: content edges, otherwise a fixed line width centred on the item
        if (mode == 0) {
            leftX = current.mLeft + xOffset;
            nextLeftX = next.mLeft + xOffset;
            rightX = current.mRight - xOffset;
            nextRightX = next.mRight - xOffset;
        } else if (mode != 1) {
            // Fixed-width line centred on the item: mLeft 100, width 80 and lineWidth 30 give 125
            // to 155.
            leftX = current.mLeft + (current.width() - lineWidth) / 2;
            nextLeftX = next.mLeft + (next.width() - lineWidth) / 2;
            rightX = current.mLeft + (current.width() + lineWidth) / 2;
            nextRightX = next.mLeft + (next.width() + lineWidth) / 2;
        } else {
            leftX = current.mContentLeft + xOffset;
            nextLeftX = next.mContentLeft + xOffset;
            rightX = current.mContentRight - xOffset;
            nextRightX = next.mContentRight - xOffset;
        }

        // Each edge moves from the current tab toward the next by the interpolated offset: linear,
        // leftX 100, nextLeftX 200 and offset 0.5 give 150.
        indicatorRect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        indicatorRect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // The line sits yOffset above the view's bottom and is lineHeight tall.
        indicatorRect.top = getHeight() - lineHeight - yOffset;
        indicatorRect.bottom = getHeight() - yOffset;

        int color2 = PayResultActivity.Utils.getColor(2131034182);
        int color1 = PayResultActivity.Utils.getColor(2131034193);

        // The gradient runs from the rect's bottom-left to its top-right, color1 to color2, and is
        // rebuilt on every scroll callback because the rect changes.
        LinearGradient   mLinearGradient = new LinearGradient(indicatorRect.left,indicatorRect.bottom,indicatorRect.right,indicatorRect.top,color1,color2, Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getMode() {
        return mode;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints only what onPageScrolled computed, so offset and size setters take effect at the
        // next scroll.
        canvas.drawRoundRect(indicatorRect, roundRadius, roundRadius, paint);
    }

    /**
     * Left empty: onPageScrolled alone moves the line.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        if (endInterpolator == null) {
            this.endInterpolator = new LinearInterpolator();
        }
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMode(int mode) {
        if (mode == 2 || mode == 0 || mode == 1) {
            this.mode = mode;
        } else {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
    }

    public void setRoundRadius(float f) {
        roundRadius = f;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        if (startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
