/*
 * Draws a horizontal timeline of clip rectangles and lets the user select, move and resize them by
 * touch. Each Rectangle stores pixel edges, and onDraw turns the left and right edges into
 * millisecond times at 56dp per second. A selected rectangle is painted filled with handle images
 * and an unselected one as an inset dashed box. onTouchEvent finds the highest-layer rectangle
 * under ACTION_DOWN, sets a drag mode on it, changes its edges on ACTION_MOVE and reports to
 * Listener on selection and on release. The list, drag flags and touch anchor are fields shared
 * across these calls.
 */
package cn.mivovia.elephantclip.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.CommonUtil;

import com.alipay.sdk.app.PayResultActivity;

import cn.mivovia.elephantclip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 画时间线的View
 */
public class VideoClipView extends View {
    /**
     * Public and returned as-is by getRectangleDataList, so callers add and edit rectangles in
     * place; entries may be null and every loop here skips them.
     */
    public List<Rectangle> rectangles = new ArrayList<>();
    /**
     * Right-hand limit for move and right-handle drags; refreshed in onMeasure and each onDraw, so
     * it is zero before the first measure pass.
     */
    public int viewWidth;
    /**
     * Anchor of the last pointer event; ACTION_MOVE takes its delta from touchX and then
     * overwrites both, so each move applies only the increment since the previous event.
     */
    public float touchX;
    public float touchY;
    /**
     * Starting from cleared, ACTION_DOWN sets at most one of the three, and ACTION_UP or CANCEL
     * clears all; ACTION_MOVE checks them in the order move, left, right.
     */
    public boolean dragLeft;
    public boolean dragRight;
    public boolean dragMove;
    /**
     * Rectangle found by the latest ACTION_DOWN, or null; ACTION_MOVE writes its edges directly.
     */
    public Rectangle touchedRectangle;
    /**
     * One Paint is reused for fills, outlines, text and bitmaps, so each branch of onDraw sets the
     * color and style it needs before drawing.
     */
    public Paint paint;
    public Listener listener;

    public VideoClipView(Context context) {
        super(context);
        initPaint();
    }

    public VideoClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Called from every constructor so paint exists before the first onDraw.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.STROKE);
    }

    public List<Rectangle> getRectangleDataList() {
        return rectangles;
    }

    public int getRectangleSize() {
        return PayResultActivity.Utils.size(rectangles);
    }

    /**
     * Linear scan that returns the first index whose selected flag is set, skipping null entries,
     * or -1 when none is.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < PayResultActivity.Utils.size(rectangles); i++) {
            Rectangle rectangle = PayResultActivity.Utils.getItem(rectangles, i);
            if (rectangle == null) {
                continue;
            }
            if (rectangle.selected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getSelectedPosition, but returns the rectangle itself, or null.
     */
    public Rectangle getSelectedRectangle() {
        for (int i = 0; i < PayResultActivity.Utils.size(rectangles); i++) {
            Rectangle rectangle = PayResultActivity.Utils.getItem(rectangles, i);
            if (rectangle == null) {
                continue;
            }
            if (rectangle.selected) {
                return rectangle;
            }
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取View的宽度和高度
        viewWidth = getMeasuredWidth();
        getMeasuredHeight();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty list draws nothing.
        if (PayResultActivity.Utils.isEmpty(rectangles)) {
            return;
        }
        //获取View的宽度和高度
        viewWidth = getMeasuredWidth();
        getMeasuredHeight();

        for (int i = 0; i < PayResultActivity.Utils.size(rectangles); i++) {
            Rectangle rectangle = PayResultActivity.Utils.getItem(rectangles, i);
            if (rectangle == null) {
                continue;
            }

            float dstLeft = rectangle.left;
            float dstRight = rectangle.right;
            float dstTop = rectangle.top;

            // The drawn bottom sits 5dp above the stored bottom, leaving a gap under each clip;
            // hit testing still uses the stored bottom.
            float dstBottom = rectangle.bottom - PayResultActivity.Utils.dpToPx(5);

            // 每56dp对应1秒
            long currentTime = (long) (rectangle.left / (PayResultActivity.Utils.dpToPx(56) * 1.0f) * 1000.0f);
            // Time is pixels divided by dpToPx(56) times 1000. If dpToPx(56) is 168, a left of 336
            // gives 2000 ms; the right edge first loses 24dp, so if that is 72 px, a right of 744
            // gives (744-72)/168*1000 = 4000 ms.
            long totalTime = (long) ((rectangle.right - PayResultActivity.Utils.dpToPx(24)) / (PayResultActivity.Utils.dpToPx(56) * 1.0f) * 1000.0f);
            // A selected clip is filled across its full width, from left to right, with the handle
            // images drawn over its two ends.
            if (rectangle.selected) {    //判断，如果当前的矩形对象是选中的，就画选中区域
                paint.setColor(PayResultActivity.Utils.getColor(R.color.vector_select_color));
                paint.setStyle(Paint.Style.FILL);//画笔属性是实心
                canvas.drawRect(dstLeft, dstTop, dstRight, dstBottom, paint);//画一个矩形区域
                drawHandles(canvas, dstLeft, dstTop, dstRight);   //画左右把手的图片

                //画文字
                paint.setColor(PayResultActivity.Utils.getColor(R.color.selected_bottom_ui_text_sp_color));   //字体颜色
                paint.setStrokeWidth((int) getResources().getDimension(R.dimen.dp_0_5));   //描边宽度
                // Paint text size is in pixels, so the label does not scale with density.
                paint.setTextSize(35.0f);//字体大小

                Paint.FontMetrics metrics = paint.getFontMetrics();

                float unitH = metrics.bottom - metrics.top;   //或者字体区域的大小
                // unitH/2 - bottom equals -(top+bottom)/2, which puts the vertical centre of the
                // glyph box 12dp below the rectangle's top.
                float offset = (unitH / 2) - metrics.bottom;    //算出bottom具体需要偏移的大小
                float baseline = dstTop + PayResultActivity.Utils.dpToPx(12) + offset;   //再相对于底部偏移一下
                // Label reads start/end as formatted durations, placed 20dp in from the left edge.
                canvas.drawText(CommonUtil.formatDuration(currentTime) + "" + '/' + "" + CommonUtil.formatDuration(totalTime), dstLeft + PayResultActivity.Utils.dpToPx(20), baseline, paint);
            } else {   //未选中
                //绘制底部
                paint.setColor(PayResultActivity.Utils.getColor(R.color.vector_default_color));   //画笔颜色
                paint.setStyle(Paint.Style.FILL);//画笔属性是实心
                // An unselected body is inset 12dp on each side, the width the handle images take
                // when selected.
                canvas.drawRect(dstLeft + PayResultActivity.Utils.dpToPx(12), dstTop, dstRight - PayResultActivity.Utils.dpToPx(12), dstBottom, paint);//画一个矩形区域

                paint.setColor(PayResultActivity.Utils.getColor(R.color.vector_stroke_color));   //画笔颜色
                paint.setStyle(Paint.Style.STROKE);   //空心矩形
                paint.setStrokeWidth((int) getResources().getDimension(R.dimen.dp_0_5));
                // Dashes of 6 px drawn and 6 px skipped.
                paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));//虚线
                canvas.drawRect(dstLeft + PayResultActivity.Utils.dpToPx(12), dstTop, dstRight - PayResultActivity.Utils.dpToPx(12), dstBottom, paint);//画一个矩形区域

                //画文字
                paint.setColor(PayResultActivity.Utils.getColor(R.color.selected_ui_text_sp_color));   //设字体颜色
                paint.setStyle(Paint.Style.FILL);//画笔属性是实心
                paint.setStrokeWidth((int) getResources().getDimension(R.dimen.dp_0_5));   //描边宽度
                paint.setTextSize(35.0f);//字体大小

                Paint.FontMetrics metrics = paint.getFontMetrics();

                float unitH = metrics.bottom - metrics.top;   //或者字体区域的大小
                float offset = (unitH / 2) - metrics.bottom;    //算出bottom具体需要偏移的大小
                float baseline = dstTop + PayResultActivity.Utils.dpToPx(12) + offset;   //再相对于底部偏移一下
                canvas.drawText(CommonUtil.formatDuration(currentTime) + "" + '/' + "" + CommonUtil.formatDuration(totalTime), dstLeft + PayResultActivity.Utils.dpToPx(20), baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index;
        Rectangle rectangle;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedRectangle = null;
                touchX = event.getX();
                touchY = event.getY();

                // index stays -1 when no rectangle contains the touch.
                index = -1;
                Rectangle topMostRectangle = null;
                // 判断点击的位置是不是在矩形区域
                if (!PayResultActivity.Utils.isEmpty(rectangles)) {
                    for (int i = 0; i < PayResultActivity.Utils.size(rectangles); i++) {
                        rectangle = rectangles.get(i);
                        double x = (double) touchX;
                        double y = (double) touchY;
                        boolean b;
                        // Inside means left <= x <= right and top <= y < bottom; the bottom edge
                        // is excluded here.
                        if (rectangle == null || !(x >= (double) rectangle.left) || !(x <= (double) rectangle.right) || !(y < (double) rectangle.bottom) || !(y >= (double) rectangle.top)) {
                            b = false;
                        } else {
                            b = true;
                        }

                        if (b) {	//如果是在区域里面
                            if (topMostRectangle == null) {
                                topMostRectangle = rectangles.get(i);
                                index = i;
                            } else {//取利用Z轴下标最大的
                                int lastLayer = topMostRectangle.layer;
                                // Among overlapping hits the larger layer wins; with equal layers
                                // the earlier index is kept because the comparison is strict.
                                if (rectangles.get(i).layer > lastLayer) {
                                    topMostRectangle = rectangles.get(i);
                                    index = i;
                                }
                            }

                        }
                    }
                }
                // A null result is treated as a touch on no rectangle.
                touchedRectangle = PayResultActivity.Utils.getItem(rectangles, index);
                // Only a rectangle that is already selected can start a drag; a first touch on an
                // unselected one just selects it and returns.
                if (touchedRectangle == null || touchedRectangle.selected) {   //如果没有矩形被选中 或者 选中的矩形是选中的，（拖动左右边界）或者拖动选框的整个区域
                    Rectangle rectangle1 = touchedRectangle;
                    if (rectangle1 != null) {
                        if (touchX >= rectangle1.left &&
                                touchX <= rectangle1.right &&
                                touchY >= rectangle1.top &&
                                touchY <= rectangle1.bottom) {
                            // The outer thirds are handle zones. For left 0 and right 300 the
                            // width is 100, so x in [0,100] drags the left edge, [200,300] drags
                            // the right, and anything between moves the whole clip.
                            int innerRectWidth = (int) ((rectangle1.right - rectangle1.left) / 3);
                            if (touchX >= rectangle1.left &&
                                    touchX <= rectangle1.left + innerRectWidth) {   //如果点在左把手里面
                                dragLeft = true;
                            } else if (touchX <= touchedRectangle.right &&
                                    touchX >= touchedRectangle.right - innerRectWidth) {
                                dragRight = true;   //如果点在右把手里面
                            }
                            if (!dragLeft && !dragRight) {   //把手事件全取消了，就可以移动了
                                dragMove = true;
                            }
                        }
                    } else {
                        // A touch outside every rectangle goes to View's default handling, and no
                        // drag flag is set.
                        return super.onTouchEvent(event);
                    }
                } else { //之前没有被选中
                    // Selection is exclusive: setSelectedRectangle clears every other flag before
                    // the listener hears the new index.
                    setSelectedRectangle(index);
                    if (listener != null) {
                        listener.onVideoClipViewRectSelected(index);
                    }
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Keeps the parent from intercepting the gesture while it is being dragged.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                // Only horizontal motion changes a rectangle; y is tracked but never applied.
                float deltaX = (0.0f + moveX) - touchX;
                if (dragMove) {// 平移
                    touchedRectangle.left += deltaX;
                    touchedRectangle.right += deltaX;
                    // 边界判断
                    if (touchedRectangle.left < 0 || touchedRectangle.right > viewWidth) {
                        touchedRectangle.left -= deltaX;
                        touchedRectangle.right -= deltaX;
                    }
                    invalidate();
                    touchX = moveX;
                    touchY = moveY;
                    return true;
                } else if (dragLeft) {   //拖动左把手
                    // The left edge is clamped to 0 and then to 80dp short of the right edge. If
                    // dpToPx(80) is 240 and right is 600, left cannot pass 360.
                    touchedRectangle.left += deltaX;
                    // 边界判断
                    if (touchedRectangle.left < 0) {
                        touchedRectangle.left = 0;
                    }
                    if (touchedRectangle.left > touchedRectangle.right - PayResultActivity.Utils.dpToPx(80)) {
                        touchedRectangle.left = touchedRectangle.right - PayResultActivity.Utils.dpToPx(80);
                    }
                } else if (dragRight) {
                    // Mirrors the left handle: first clamp to viewWidth, then keep the right edge
                    // at least 80dp past the left.
                    touchedRectangle.right += deltaX;
                    // 边界判断
                    if (touchedRectangle.right > viewWidth) {
                        touchedRectangle.right = viewWidth;
                    }
                    if (touchedRectangle.right < touchedRectangle.left + PayResultActivity.Utils.dpToPx(80)) { //  最短也是80
                        touchedRectangle.right = touchedRectangle.left + PayResultActivity.Utils.dpToPx(80);
                    }
                }
                // Also reached with no drag mode set, in which case it only redraws and moves the
                // anchor.
                invalidate();
                touchX = moveX;
                touchY = moveY;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener receives dragRight before the flags are cleared, so true means the
                // right edge was dragged and false covers every other gesture.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {  //选择这一段视频
                    listener.onVideoClipViewRectUpdate(dragRight);  //判断一下是左把手拉动了还是右把手啦动了
                }

                dragLeft = false;
                dragRight = false;
                dragMove = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 画左右把手的图片
     */
    public final void drawHandles(Canvas canvas, float dstLeft, float dstTop, float dstRight) {

        // Both images are decoded and scaled to 12dp wide by 25dp minus 2 px high on every call,
        // then recycled after drawing, so nothing is kept between frames.
        Bitmap leftBitmap = CommonUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vector_left_bg), PayResultActivity.Utils.dpToPx(12), PayResultActivity.Utils.dpToPx(25) - 2);
        Bitmap rightBitmap = CommonUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vector_right_bg), PayResultActivity.Utils.dpToPx(12), PayResultActivity.Utils.dpToPx(25) - 2);

        // The right image is drawn 12dp in from the right edge and the left one flush with the
        // left edge, both at the top.
        canvas.drawBitmap(rightBitmap, dstRight - PayResultActivity.Utils.dpToPx(12), dstTop, paint);
        canvas.drawBitmap(leftBitmap, dstLeft, dstTop, paint);

        if (!leftBitmap.isRecycled()) {
            leftBitmap.recycle();
        }
        if (!rightBitmap.isRecycled()) {
            rightBitmap.recycle();
        }
    }

    /**
     * 设置矩形选中
     */
    public void setSelectedRectangle(int position) {
        // An empty list, an out-of-range position or a null entry leaves the current selection
        // untouched.
        if (PayResultActivity.Utils.isEmpty(rectangles)) {
            return;
        }
        Rectangle selectedRectangle = PayResultActivity.Utils.getItem(rectangles, position);
        if (selectedRectangle == null) {
            return;
        }
        Rectangle rectangle;

        // Clears every flag before setting the chosen one, so at most one rectangle is selected
        // afterwards.
        for (int i = 0; i < PayResultActivity.Utils.size(rectangles); i++) {
            rectangle = PayResultActivity.Utils.getItem(rectangles, i);
            if (rectangle == null) {
                continue;
            }
            rectangle.selected = false;
        }

        selectedRectangle.selected = true;
        invalidate();
    }

    /**
     * ******************************************* Listener ********************************************
     */

    public void setVideoClipViewListener(Listener listener) {
        // May be null; each callback site checks before calling.
        this.listener = listener;
    }

    public Listener getVideoClipViewListener() {
        return listener;
    }

    /**
     * onVideoClipViewRectSelected fires when a touch selects a rectangle that was not selected;
     * onVideoClipViewRectUpdate fires on every ACTION_UP or ACTION_CANCEL.
     */
    public interface Listener {
        /**
         * 矩形框选中监听
         *
         * @param position 下标
         */
        void onVideoClipViewRectSelected(int position);

        /**
         * 矩形框更新监听
         */
        void onVideoClipViewRectUpdate(boolean rightChange);
    }

    /**
     * *********************************** Rectangle *********************************
     */
    public class Rectangle {
        /**
         * Edges are in view pixels; left and right also give the clip's start and end times
         * through the 56dp-per-second scale in onDraw.
         */
        public float top;
        public float right;
        public float bottom;
        public float left;
        /**
         * Switches onDraw between the filled look and the dashed look, and is required before
         * ACTION_DOWN will start a drag.
         */
        public boolean selected;
        public int layer;    //层级，重叠时取最大的
    }

}
