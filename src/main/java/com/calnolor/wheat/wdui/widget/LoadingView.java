/*
 * Positions seven filled dots on a circle of radius loadRadius centred in the view. init builds
 * the dots with shrinking radii and start angles 30 degrees apart, then starts an endlessly
 * repeating ValueAnimator from 0 to 540 whose update listener is given this view. updateArcs maps
 * an animated angle to each dot's position through computeArcPosition, and onDraw redraws every
 * dot as a circle path around the view centre. The animator is cancelled on detach and restarted
 * on attach.
 */
package com.calnolor.wheat.wdui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import net.melvovel.ui.anim.LoadingAnimatorListener;

public class LoadingView extends View {
    public Paint paint;
    // 动画路径
    public Path ringPath0, ringPath1, ringPath2, ringPath3,
            ringPath4, ringPath5, ringPath6;
    // 测量得到的宽高
    public int height, width;
    /**
     * Its range of 0..540 gives the last dot, which starts at 180, a full 360-degree turn before
     * the value wraps.
     */
    public ValueAnimator animator;
    public int color = 0xFFFFFFFF;
    // 默认尺寸
    public int defaultSize = 400;
    public int loadRadius = 150;
    /**
     * Animator duration in milliseconds; it is read only in init, when the animator is created.
     */
    public long duration = 3500;
    // 小球们
    public SparseArray<Dot> arcs = new SparseArray<>(7);

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 计算圆点的位置
     *
     * @param angle 当前圆的移动度数
     * @param arc   圆对象
     */
    public final void computeArcPosition(int angle, Dot arc) {
        double a = angle;
        // 转化为弧度
        double r = a * Math.PI / 180;
        double anY = Math.sin(r);
        double anOY = Math.cos(r);
        // 乘以半径就是当前的坐标
        double x = loadRadius * anY;
        double y = loadRadius * anOY;
        // Angle 0 is the top of the circle and angles grow clockwise on screen; for example, angle
        // 90 with loadRadius 150 gives centerX 150 and centerY about 0, the right side. The y is
        // negated because screen y points down.
        arc.centerX = (float) x;
        arc.centerY = -(float) y;
    }

    public final int measureDimension(int measureSelf) {
        int result;
        // 获取mode（测量模式 EXACTLY，AT_MOST，UNSPECIFIED） 和 size
        // 一般情况下用户要是设置的宽高具体的值，那么mode就是EXACTLY；
        int mode = MeasureSpec.getMode(measureSelf);
        int size = MeasureSpec.getSize(measureSelf);
        // EXACTLY and AT_MOST both take the parent's size, so under wrap_content the view fills
        // the space offered rather than using defaultSize.
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            result = size;
        } else {
            // Under UNSPECIFIED the parent gives no bound, so defaultSize is used.
            result = defaultSize;
        }
        return result;
    }

    public final void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        ringPath0 = new Path();
        ringPath1 = new Path();
        ringPath2 = new Path();
        ringPath3 = new Path();
        ringPath4 = new Path();
        ringPath5 = new Path();
        ringPath6 = new Path();

        for (int i = 0; i < 7; i++) {
            // Passing loadRadius as the height puts each dot at (0, -loadRadius), the top of the
            // circle, until updateArcs first moves it.
            Dot arc = new Dot(0, loadRadius);
            if (i == 0) {
                arc.path = ringPath0;
            } else if (i == 1) {
                arc.path = ringPath1;
            } else if (i == 2) {
                arc.path = ringPath2;
            } else if (i == 3) {
                arc.path = ringPath3;
            } else if (i == 4) {
                arc.path = ringPath4;
            } else if (i == 5) {
                arc.path = ringPath5;
            } else {
                arc.path = ringPath6;
            }
            // This gives radii 30, 26, 22 … 6 and start angles 0, 30 … 180, so each following dot
            // is smaller and lags 30 degrees behind the one before.
            arc.radius = 30 - (i * 4);
            arc.startAngle = i * 30;
            arc.index = i;
            arcs.put(i, arc);
        }
        // 刷新 调用onDraw
        // postInvalidate()在非UI线程中直接刷新
        postInvalidate();

        setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofInt(0, 540);
        animator.addUpdateListener(new LoadingAnimatorListener(this));
        animator.setDuration(duration);
        // -1 equals ValueAnimator.INFINITE, so the 0..540 run repeats until it is cancelled.
        animator.setRepeatCount(-1);
        // The animator starts here, before attach; onAttachedToWindow starts it again only when it
        // is not already started.
        animator.start();
    }

    // 单个圆点
    public static class Dot {
        // 唯一标记
        public int index;
        // 中心点位置
        public float centerX;
        public float centerY;
        // 半径
        public int radius;
        // 起始角度
        public int startAngle;
        // 圆
        public Path path;

        /**
         * Storing the negated height places a dot with positive height above the origin, which
         * onDraw moves to the view centre.
         */
        public Dot(float centerX, float height) {
            this.centerX = centerX;
            this.centerY = -height;
        }
    }

    public int getmLoadRadius() {
        return loadRadius;
    }

    public void setmColor(int color) {
        this.color = color;
    }

    public void setmDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public void setmDuration(long duration) {
        this.duration = duration;
    }

    /**
     * computeArcPosition reads loadRadius on every update, so a new value moves each dot once
     * updateArcs next positions it.
     */
    public void setmLoadRadius(int loadRadius) {
        this.loadRadius = loadRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 调用onDraw前 已经生成了画布 即Canvas
        super.onDraw(canvas);
        /**
         * 这里的平移是以控件左上角为坐标原点移动到控件中心
         */
        canvas.translate((width / 2), (height / 2));
        // Dot centres are relative to the view centre set by the translate above, and width and
        // height come from onMeasure.
        for (int i = 0; i < 7; i++) {
            Dot arc = arcs.get(i);
            // The Path stored in each dot is reset and refilled every frame, reusing the object
            // instead of allocating one per draw.
            Path path = arc.path;
            float centerX = arc.centerX;
            float centerY = arc.centerY;
            int radius = arc.radius;
            // 逆时针画
            path.reset();
            path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Dot 0 follows angle while it is at most 360, and dot i follows angle minus its start angle
     * once that value lies in 0..360; outside that window a dot stays where it last was. For
     * example, angle 100 puts dot 3 at 10 degrees while dots 4 to 6 are not moved.
     */
    public static void updateArcs(LoadingView el, int angle) {
        if (el == null)
            throw new NullPointerException();
        for (int i = 0; i < 7; i++) {
            Dot arc = el.arcs.get(i);
            int startAngle = arc.startAngle;
            int index = arc.index;
            // Dot 0 has startAngle 0, so its branch is the same rule with no offset.
            if (index == 0) {
                if (angle <= 360) {
                    el.computeArcPosition(angle, arc);
                }
            }
            if (index != 0) {
                if (angle >= startAngle) {
                    int tempAngle = angle - startAngle;
                    if (tempAngle <= 360) {
                        el.computeArcPosition(tempAngle, arc);
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureDimension(widthMeasureSpec);
        height = measureDimension(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This restarts the animator after onDetachedFromWindow cancelled it; the check skips the
        // call while the start from init is still active.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling stops update callbacks while the view is off the window.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
