/*
 * Fades chosen edges of each child toward transparency. drawChild renders a child into an
 * offscreen layer, then paints gradient strips with a DST_OUT paint, which erases the layer in
 * proportion to the strip's alpha, before the layer is composited back. One vertical
 * LinearGradient, built by updateShader from edgeWidth, serves all four edges: the top strip is
 * drawn as is and the others reuse it on a canvas rotated by 180, 270 or 90 degrees. onSizeChanged
 * and the two setters rebuild the shader, and setFocus changes maskWidth for the next draw.
 */
package com.calnolor.wheat.wdui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayResultActivity;

import wheat.wdui.lib.core.R;

public class FadingEdgeLayout extends FrameLayout {
    /**
     * When true, drawChild sets maskWidth to 0, so the top strip has zero width and the bottom
     * strip draws nothing unless nonMaskEndWidth is negative.
     */
    public boolean focused;
    public int maskHeight;
    public int maskWidth;
    /**
     * Bit flags tested against edgePosition: for example, edgePosition 5 (left 1 + top 4) fades
     * only those two edges.
     */
    public int flagLeft = 0x01;
    public int flagRight = 0x02;
    public int flagTop = 0x1 << 2;
    public int flagBottom = 0x1 << 3;
    /**
     * Read from the edge_position attribute; 0 is treated as every edge, otherwise any OR of the
     * flag values.
     */
    public int edgePosition;
    /**
     * Depth of the fade in pixels, and also the gradient's end y, so the shader must be rebuilt
     * whenever it changes.
     */
    public float edgeWidth;
    public float nonMaskEndWidth;

    //最终效果为alpha从1逐渐过渡到0
    public int[] gradientColors = {0xffffffff, 0x00000000};

    /**
     * Stops for gradientColors: full alpha at y = 0 and none at y = edgeWidth, so the outer edge
     * of a strip is fully erased and its inner side is left intact.
     */
    public float[] gradientPositions = {0, 1.0f};
    public Paint paint;

    public FadingEdgeLayout(Context context) {
        this(context, null);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination scaled by one minus the source alpha, which turns the
        // white-to-clear gradient into a fade.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FadingEdgeLayout);
        edgePosition = typedArray.getInt(R.styleable.FadingEdgeLayout_edge_position, 0);
        edgeWidth = typedArray.getDimension(R.styleable.FadingEdgeLayout_edge_width, 0);
        nonMaskEndWidth = 0;
        typedArray.recycle();
    }

    public final void updateShader() {
        // The gradient runs down the y axis only, so horizontal position inside a strip has no
        // effect, and CLAMP keeps the end colors past edgeWidth.
        LinearGradient shader = new LinearGradient(0, 0, 0, edgeWidth, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (focused) {
            maskWidth = 0;
        } else {
            maskWidth = getWidth();
        }
        // Each child gets its own layer the size of this view, so DST_OUT erases only that child's
        // pixels and not anything drawn beneath it; restoreToCount(saveCount) at the end
        // composites the result.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        boolean res = super.drawChild(canvas, child, drawingTime);
        if (edgePosition == 0 || (edgePosition & flagTop) != 0) {
            canvas.drawRect(0, 0, maskWidth, edgeWidth, paint);
        }

        if (edgePosition == 0 || (edgePosition & flagBottom) != 0) {
            int save = canvas.save();
            // The 180 degree turn uses the values returned by PayResultActivity.Utils.half for
            // maskWidth and maskHeight as its pivot, then the same strip drawing is reused for the
            // opposite edge.
            canvas.rotate(180, PayResultActivity.Utils.half(maskWidth), PayResultActivity.Utils.half(maskHeight));
            // Only this strip starts at nonMaskEndWidth instead of 0, so setNonMaskEndWidth leaves
            // that span of the bottom strip unerased.
            canvas.drawRect(nonMaskEndWidth, 0, maskWidth, edgeWidth, paint);
            canvas.restoreToCount(save);
        }
        // The side strips are drawn along the rotated top, so each rect runs from -offset to
        // maskWidth + offset, a length of maskWidth plus twice offset, and is shifted by offset
        // after rotating.
        float offset = PayResultActivity.Utils.half(maskHeight - maskWidth);

        // left edge
        if (edgePosition == 0 || (edgePosition & flagLeft) != 0) {
            int save = canvas.save();
            // The rotation of 270 here and of 90 below turns the top strip toward the left and
            // right sides; each save/restore pair undoes its rotation so the next strip starts
            // from the unrotated canvas.
            canvas.rotate(270, PayResultActivity.Utils.half(maskWidth), PayResultActivity.Utils.half(maskHeight));
            canvas.translate(0, offset);
            canvas.drawRect(0 - offset, 0, maskWidth + offset, edgeWidth, paint);
            canvas.restoreToCount(save);
        }

        // right edge
        if (edgePosition == 0 || (edgePosition & flagRight) != 0) {
            int save = canvas.save();
            canvas.rotate(90, PayResultActivity.Utils.half(maskWidth), PayResultActivity.Utils.half(maskHeight));
            canvas.translate(0, offset);
            canvas.drawRect(0 - offset, 0, maskWidth + offset, edgeWidth, paint);
            canvas.restoreToCount(save);
        }
        canvas.restoreToCount(saveCount);

        return res;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
        // maskHeight is set only here, while maskWidth is overwritten again on every drawChild
        // from focused.
        maskWidth = getWidth();
        maskHeight = getHeight();
    }

    public void setFocus(boolean focus) {
        focused = focus;
    }

    public void setNonMaskEndWidth(int nonMaskEndWidth) {
        this.nonMaskEndWidth = nonMaskEndWidth;
        updateShader();
        requestLayout();
    }

    public void setmDrawSize(int mDrawSize) {
        // The int is stored as the float fade depth, and updateShader follows so the gradient ends
        // at the new depth.
        this.edgeWidth = mDrawSize;
        updateShader();
        requestLayout();
    }
}
