/*
 * ImageView that rounds its corners or draws as a circle, with an optional fixed aspect ratio and
 * a pressed tint. draw clips every frame, background included, to a rounded rect of roundRadius;
 * on API 21 and up setRadius also installs an outline provider with clipToOutline, while below 21
 * it sets up a DST_IN paint that onDraw uses. The XML corner_radius reaches setRadius only when
 * corner_strategy is 1, its default. onMeasure derives the height from the width when
 * viewAspectRatio is non-zero, snapping widths through a static value shared by all instances.
 */
package com.calnolor.wheat.wdui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import wheat.wdui.lib.core.R;

/**
 * <p>支持圆角的ImageView</p>
 */

public class WdRoundImageView extends AppCompatImageView {

    /**
     * Width-to-height ratio; 0 leaves measuring entirely to the superclass.
     */
    public float viewAspectRatio = 0f;
    public final Paint paint = new Paint();
    public Drawable placeholderImage;
    public Drawable failureImage;
    /**
     * Color read from the pressedStateOverlayImage attribute and applied by setPressed as a color
     * filter.
     */
    public int pressedStateOverlayImage;
    //圆形
    public boolean roundAsCircle;
    /**
     * The radius actually used when drawing, set by setRadius, while cornerRadius keeps the
     * requested int.
     */
    public float roundRadius;
    public Path clipPath = new Path();
    /**
     * Set on the first setRadius call below API 21; together with roundRadius it decides whether
     * onDraw takes the masking path.
     */
    public boolean maskInitialized = false;
    public PorterDuffXfermode xfermode;
    public final RectF bounds = new RectF();
    /**
     * Being static, one width is shared by every instance; it is -1 before any measure.
     */
    public static int lastMeasureWidth = -1;
    public int viewWidth;
    public int viewHeight;
    public LinearGradient gradient = null;
    /**
     * 圆角半径
     */
    public int cornerRadius;
    /**
     * 圆角策略，为1时通过setRadius设置圆角
     */
    public int strategy;

    public static void setLastMeasureWidth(int lastMeasureWidth) {
        WdRoundImageView.lastMeasureWidth = lastMeasureWidth;
    }

    public WdRoundImageView(Context context) {
        // This constructor reads no attributes, so strategy and cornerRadius stay 0 and
        // roundRadius stays 0 until setRadius is called.
        super(context, null, 0);
    }

    public WdRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WdRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WdRoundImageView);
        roundAsCircle = typedArray.getBoolean(R.styleable.WdRoundImageView_roundAsCircle, false);
        placeholderImage = typedArray.getDrawable(R.styleable.WdRoundImageView_placeholderImage);
        failureImage = typedArray.getDrawable(R.styleable.WdRoundImageView_failureImage);
        viewAspectRatio = typedArray.getFloat(R.styleable.WdRoundImageView_viewAspectRatio, 0f);
        pressedStateOverlayImage = typedArray.getColor(R.styleable.WdRoundImageView_pressedStateOverlayImage, 0);
        cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.WdRoundImageView_corner_radius, 0);
        // strategy must be read before the setCornerRadius call below, because that call checks
        // it.
        strategy = typedArray.getInt(R.styleable.WdRoundImageView_corner_strategy, 1);
        setCornerRadius(cornerRadius);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // draw is the whole-view pass, so the clip covers the background as well; with roundRadius
        // 0 it is a plain rectangle.
        canvas.save();
        clipPath.rewind();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // On API 21 and up the outline clip already rounds the view, and with radius 0 and no mask
        // set up there is nothing to mask, so both cases draw normally.
        if ((0.0f == roundRadius && !maskInitialized) || Build.VERSION.SDK_INT >= 21) {
            super.onDraw(canvas);
            return;
        }
        paint.reset();
        if (0.0f != roundRadius) {
            bounds.set(0, 0, getWidth(), getHeight());
            paint.setXfermode(xfermode);
            paint.setDither(true);
            paint.setAntiAlias(true);
            clipPath.rewind();
            clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CCW);
        }
        super.onDraw(canvas);
        if (0 != roundRadius) {
            canvas.drawPath(clipPath, paint);
        }
        if (null != gradient) {
            paint.setShader(gradient);
            canvas.rotate(180, viewWidth / 2f, viewHeight / 2f);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        }
        paint.setXfermode(null);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.restoreToCount(canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (0f != viewAspectRatio) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Widths within 2 px of the last one reuse it; for example, a last width of 720 and a
            // new width of 721 stay at 720, and with ratio 1.5 the height spec becomes EXACTLY
            // 480. Only the height spec changes, and the width spec passes through.
            if (Math.abs(width - lastMeasureWidth) <= 2) {
                width = lastMeasureWidth;
            } else {
                setLastMeasureWidth(width);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / viewAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // With any other strategy the value is only stored and roundRadius is left as it was.
        if (strategy == 1) {
            setRadius(cornerRadius);
        }
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public void setFailureImage(Drawable failureImage) {
        this.failureImage = failureImage;
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public void setPlaceholderImage(Drawable placeholderImage) {
        this.placeholderImage = placeholderImage;
    }

    public int getPressedStateOverlayImage() {
        return pressedStateOverlayImage;
    }

    @Override
    public void setPressed(boolean pressed) {
        // ARGB ints are signed, so this test passes only for non-zero colors with alpha below
        // 0x80; opaque colors are negative and skip the filter.
        if (pressedStateOverlayImage > 0) {
            if (pressed) {
                setColorFilter(pressedStateOverlayImage);
            } else {
                // A filter color of 0 is fully transparent, which leaves the image as drawn.
                setColorFilter(0);
            }
        }
        super.setPressed(pressed);
    }

    public void setPressedStateOverlayImage(int pressedStateOverlayImage) {
        this.pressedStateOverlayImage = pressedStateOverlayImage;
    }

    public void setRadius(float radius) {
        if (Build.VERSION.SDK_INT >= 21) {
            setClipToOutline(true);
            // roundAsCircle is read at this point, so setRoundAsCircle takes effect only on the
            // next setRadius call.
            if (roundAsCircle) {
                setOutlineProvider(new CircleOutlineProvider());
            } else {
                setOutlineProvider(new RoundRectOutlineProvider(radius));
            }
        } else {
            if (!maskInitialized) {
                maskInitialized = true;
                xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                paint.setDither(true);
                paint.setAntiAlias(true);
                paint.setColor(0xFF00FF00);
            }
            invalidate();
        }
        // invalidate only schedules a redraw, so assigning the radius after it still reaches the
        // next onDraw.
        roundRadius = radius;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public float getViewAspectRatio() {
        return viewAspectRatio;
    }

    public void setViewAspectRatio(float viewAspectRatio) {
        this.viewAspectRatio = viewAspectRatio;
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
    }

    /**
     * Captures its radius at construction, so a changed radius needs a new provider, which
     * setRadius creates.
     */
    public class RoundRectOutlineProvider extends ViewOutlineProvider {
        public final float radius;

        public RoundRectOutlineProvider(float radius) {
            this.radius = radius;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void getOutline(View view, Outline outline) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the measured size, whereas CircleOutlineProvider uses the laid-out width
                // and height.
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                outline.setRoundRect(0, 0, width, height, radius);
            }
        }
    }

    public class CircleOutlineProvider extends ViewOutlineProvider {

        public CircleOutlineProvider() {

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void getOutline(View view, Outline outline) {
            int width = view.getWidth();
            int height = view.getHeight();
            // For a non-square view setOval gives an ellipse rather than a circle.
            outline.setOval(0, 0, width, height);
        }
    }


}
