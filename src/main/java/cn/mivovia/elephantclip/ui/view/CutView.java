/*
 * Draws a set of dashed rectangles over its area and lets the user select, move, resize and delete
 * them by touch. onMeasure sizes the view, optionally deriving the height from a width-to-height
 * ratio, and records the bounds that later clamp every drag. onTouchEvent hit-tests the rectangles
 * on DOWN and arms move or resize flags from where the touch landed. It applies incremental deltas
 * on MOVE, and on UP it deletes the selected rectangle after a short tap in its top-left zone.
 * onDraw renders every visible rectangle, adds corner handles to the selected one, and captures
 * handleSize, which widens the hit areas for later touches. The callbacks share state through
 * public fields, and CutViewListener is told about selections and removals.
 */
package cn.mivovia.elephantclip.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.CommonUtil;

import com.alipay.sdk.app.PayResultActivity;

import wheat.lang.text.util.FormatLog;
import cn.mivovia.elephantclip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域选择
 *
 */
public class CutView extends View {

    /**
     * One dashed stroke paint is shared by every rectangle, and onDraw re-applies strokeWidth to
     * it at the start of each pass.
     */
    public Paint paint;
    public int strokeWidth;

    /**画布高宽*/
    public int viewWidth;
    /**
     * Both bounds clamp moves and resizes in onTouchEvent. onDraw refreshes them from the measured
     * size, and the setters below can override them in between.
     */
    public int  viewHeight;

    /**
     * Stays true from a DOWN on a rectangle until the finger leaves a 10 px zone around the down
     * point. ACTION_UP treats only a still-true value as a tap.
     */
    public boolean touching = false;
    /**
     * Set on DOWN from which third of the selected rectangle was hit, and cleared only on UP or
     * CANCEL. Right and bottom drive resizing, while top and left are read only by the
     * tap-to-delete check.
     */
    public boolean dragRightHandle;
    public boolean dragLeftHandle;
    public boolean dragTopHandle;
    public boolean dragBottomHandle;
    /**
     * True when the DOWN landed outside both the right and the bottom thirds, so MOVE translates
     * the whole rectangle instead of resizing it.
     */
    public boolean moveRectangle;
    /**
     * A non-positive value means no fixed ratio. A positive value makes onMeasure derive the
     * height from the width.
     */
    public float aspectRate = -1;
    /**
     * Updated after every applied MOVE, so each delta is measured from the previous event and not
     * from the DOWN point.
     */
    public float lastTouchY;
    public float lastTouchX;
    /**
     * Fixed at DOWN and used only for the 10 px tap threshold.
     */
    private float downTouchX;
    private float downTouchY;
    /**
     * Half the height of the scaled corner bitmap, captured the first time a selected rectangle is
     * drawn. Until then it is 0, and hit tests get no extra margin.
     */
    public float handleSize;
    /**
     * The rectangle the current gesture acts on. It is reset to null at every DOWN and set only
     * when the touch hits a visible rectangle.
     */
    public RectangleBean selectedRectangle;
    /**
     * The live list that is drawn and hit-tested. getRectangleBeanList hands out this same
     * reference, and setRectangleBeanList replaces it without triggering a redraw.
     */
    public List<RectangleBean> rectangleBeans = new ArrayList<>();
    public CutViewListener listener;
    public int maxRectCount = Integer.MAX_VALUE;

    /**
     * Positions passed to cutViewRectSelected are list positions in rectangleBeans.
     */
    public interface CutViewListener {
        //选中了某个框
        void cutViewRectSelected(int position);
        //移除了某个框
        void cutViewRectRemoved(int position);
        //添加了某个框
        void cutViewRectAdd();
    }

    public CutView(Context context) {
        super(context);
        initPaint();
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**相关的画笔*/
    public final void initPaint() {
        strokeWidth = (int) getResources().getDimension(R.dimen.viewLineHeight);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps of 4 px each apply to every rectangle outline.
        paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
    }

    /**
     * 返回一个标记框的 list
     * @return
     */
    public List<RectangleBean> getRectangleBeanList() {
        return rectangleBeans;
    }

    /**设置绘制框的list*/
    public void setRectangleBeanList(List<RectangleBean> rectangleBeanList) {
        rectangleBeans = rectangleBeanList;
    }

    /**
     * 开始绘制边框
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The stroke width is reset on every draw because the paint is shared. The measured size
        // is re-read here too, so the drag bounds follow the latest layout.
        paint.setStrokeWidth(strokeWidth);
        // 设置 View 的宽高
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // 遍历，绘制 四种状态的边框
        for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeans); i++) {
            RectangleBean bean = PayResultActivity.Utils.getItem(rectangleBeans, i);
            if (bean == null) {
                continue;
            }
            // Hidden rectangles are skipped entirely. setSelectedRectangle makes its target
            // visible again.
            if (!bean.visible) {
                continue;
            }
            // 绘制边框
            canvas.drawRect(bean.left, bean.top, bean.right, bean.bottom, paint);
            // 只有 选中的 状态，才可以绘制更多属性
            if (!bean.selected) {
                continue;
            }
            // Only the selected rectangle gets corner handles. The cut_right bitmap is placed by
            // FormatLog.centerAt at the bottom-right corner and the cut_left bitmap at the
            // top-left corner.
            float left = bean.left;
            float top = bean.top;
            float right = bean.right;
            float bottom = bean.bottom;
            // Both corner bitmaps are decoded and scaled anew on every draw of the selected
            // rectangle, then recycled at the end of the same pass.
            Bitmap rightBitmap = CommonUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cut_right), PayResultActivity.Utils.dpToPx(18.0F), PayResultActivity.Utils.dpToPx(18.0F));
            Bitmap topBitmap = CommonUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cut_left), PayResultActivity.Utils.dpToPx(18.0F), PayResultActivity.Utils.dpToPx(18.0F));
            // 绘制 左上角 与 右下角
            canvas.drawBitmap(rightBitmap, FormatLog.centerAt(rightBitmap.getWidth(), 1.0f, 2.0f, right), FormatLog.centerAt(rightBitmap.getHeight(), 1.0f, 2.0f, bottom), paint);
            canvas.drawBitmap(topBitmap, FormatLog.centerAt(topBitmap.getWidth(), 1.0f, 2.0f, left), FormatLog.centerAt(topBitmap.getHeight(), 1.0f, 2.0f, top), paint);
            // 记录拖拽手柄的半径（角标高度的一半）
            if (handleSize <= 0) {
                // Only the first computed value is kept. For example, a 54 px tall bitmap gives a
                // radius of 27.
                handleSize = (topBitmap.getHeight() * 1.0f) / 2;
            }
            // 回收图片资源
            if (!topBitmap.isRecycled()) {
                topBitmap.recycle();
            }
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
        }
    }

    /**
     * 重写测量方法
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 1.当显示控件为 wrap_content时， 设置默认的 宽和高，并赋值给 实际的宽高值
        // 获取测量后的宽
        int widthSize;
        // 获取测量最小值
        int suggestWidth = getSuggestedMinimumWidth();
        // 获取测量模式
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // 获取测量的宽度值
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            // 未指定尺寸，组件大小由内容决定，但存在上限为父容器的大小 ==》wrap_content
            case MeasureSpec.AT_MOST:
                // AT_MOST and UNSPECIFIED both take the larger of the minimum and the spec size,
                // so wrap_content fills all the space offered instead of shrinking to content.
                widthSize = Math.max(suggestWidth, width);
                break;
            // 属性未设置长宽值
            case MeasureSpec.UNSPECIFIED:
                widthSize = Math.max(suggestWidth, width);
                break;
            // 指定具体长宽值（ e.g. 15px）或者 match_parent
            case MeasureSpec.EXACTLY:
                widthSize = width;
                break;
            default:
                widthSize = suggestWidth;
                break;
        }

        // 获取测量后的高同理
        int heightSize;
        int suggestHeight = getSuggestedMinimumHeight();
        // 如果比例存在，那么等高比例显示
        if (aspectRate > 0) {
            // The height follows the width and ignores the height spec. For example, width 1080
            // with aspectRate 1.5 gives 720, and the cast truncates any fraction.
            heightSize = (int) (widthSize / aspectRate);
        } else {
            // 获取测量模式
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            // 获取测量的高度值
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    heightSize = Math.max(suggestHeight, height);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    heightSize = Math.max(suggestHeight, height);
                    break;
                case MeasureSpec.EXACTLY:
                    heightSize = height;
                    break;
                default:
                    heightSize = suggestHeight;
                    break;
            }
        }
        // 设置宽高的测量值
        setMeasuredDimension(widthSize, heightSize);
        // Only the first measure fills the drag bounds here. Later changes arrive through onDraw
        // or the setters.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取事件类型
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The selection is rebuilt from scratch on each DOWN.
                selectedRectangle = null;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downTouchX = lastTouchX;
                downTouchY = lastTouchY;
                double finalX = lastTouchX;
                double finalY = lastTouchY;
                int index = 0;
                RectangleBean target = null;
                // 获取存在选中区域列表
                if (!PayResultActivity.Utils.isEmpty(rectangleBeans)) {
                    for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeans); i++) {
                        RectangleBean bean = rectangleBeans.get(i);
                        boolean visible = false;
                        // 判断 x，y 是否在能移动的 范围之内，计算方式相同
                        if (bean != null && bean.visible) {
                            // The hit area extends handleSize past the right, top and bottom
                            // edges, with the bottom edge exclusive, but not past the left edge.
                            // The bottom-right handle drawn outside the box therefore still
                            // catches touches.
                            visible = finalX >= bean.left && finalX <= bean.right + handleSize && finalY < bean.bottom + handleSize && finalY >= bean.top - handleSize;
                        }
                        if (!visible) {
                            continue;
                        }
                        // 第一个即满足条件，直接赋值
                        if (target == null) {
                            index = i;
                            target = rectangleBeans.get(i);
                        } else {
                            // 当多个满足条件的时候：获取Index大的赋值给target
                            int maxIndex = target.index;
                            // Among overlapping hits, the rectangle with the larger
                            // RectangleBean.index field wins, not the later list position. On a
                            // tie the earlier rectangle is kept.
                            if (rectangleBeans.get(i).index > maxIndex) {
                                index = i;
                                target = rectangleBeans.get(i);
                            }
                        }
                    }
                    // 通知相关的状态变化
                    if (target != null) {
                        // Selection visuals are updated and the listener is notified with the list
                        // position before selectedRectangle is assigned below.
                        setSelectedRectangle(index);
                        if (listener != null) {
                            listener.cutViewRectSelected(index);
                        }
                    }
                }
                selectedRectangle = target;
                float left;
                float top;
                float right;
                float bottom;
                if (selectedRectangle != null) {
                    // The gesture is assumed to be a tap until MOVE proves otherwise.
                    touching = true;
                    left = selectedRectangle.left;
                    top = selectedRectangle.top;
                    right = selectedRectangle.right;
                    bottom = selectedRectangle.bottom;
                    // 判断触点是否落在选中框（含手柄）的范围内
                    if (lastTouchX >= left && lastTouchX <= right + handleSize && lastTouchY >= top - handleSize && lastTouchY <= bottom + handleSize) {
                        // Edge zones are a third of each side, truncated to int. For example, a
                        // 300 px wide box gives 100, so a touch at left+50 arms the left flag, a
                        // touch at right-50 arms the right flag, and a touch in the middle arms
                        // neither.
                        int widthCutW = (int) ((right - left) / 3f);
                        int heightCutH = (int) ((bottom - top) / 3f);
                        //根据点击位置确定是否为拖拽框线
                        //计算 容器的左侧的 点击三分之一图片范围 是否横向拖拽，判断拉伸图片左侧的 还是 右侧的
                        if (lastTouchX >= left - handleSize && lastTouchX <= left + widthCutW) {
                            dragLeftHandle = true;
                        } else if (lastTouchX <= right + handleSize && lastTouchX >= right - widthCutW) {
                            dragRightHandle = true;
                        }
                        // 判断上下的 拖拽变化
                        if (lastTouchY >= top - handleSize && lastTouchY <= top + heightCutH) {
                            dragTopHandle = true;
                        } else if (lastTouchY <= bottom + handleSize && lastTouchY >= bottom - heightCutH) {
                            dragBottomHandle = true;
                        }
                        // 移动中心,并非点击拖拽
                        if (!dragRightHandle && !dragBottomHandle) {
                            // The left and top zones do not resize. A touch there still moves the
                            // whole box, and those flags only feed the tap-to-delete check on UP.
                            moveRectangle = true;
                        }
                    }
                } else {
                    // When no rectangle is hit, the gesture is left to the default View handling.
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedRectangle != null) {
                    float dis = 10.0f;
                    float currentX = event.getX();
                    float currentY = event.getY();
                    float deltaX = currentX - lastTouchX;
                    float deltaY = currentY - lastTouchY;
                    // Moving more than 10 px from the DOWN point on either axis turns the gesture
                    // into a drag, which disables delete on UP.
                    if (Math.abs(currentX - downTouchX) > dis || Math.abs(currentY - downTouchY) > dis) {
                        // 移动超过阈值，不再视为点击
                        touching = false;
                    }
                    deltaX += 0.0f;
                    deltaY += 0.0f;
                    //拖拽处理
                    left = selectedRectangle.left;
                    right = selectedRectangle.right;
                    top = selectedRectangle.top;
                    bottom = selectedRectangle.bottom;
                    // 移动中心
                    if (moveRectangle) {
                        // 期望中的 边框
                        float l = left + deltaX;
                        float r = right + deltaX;
                        float t = top + deltaY;
                        float b = bottom + deltaY;
                        // 当越界的时候，回到初始
                        if (l < 0 || r > viewWidth) {
                            l -= deltaX;
                            r -= deltaX;
                        }
                        if (t < 0 || b > viewHeight) {
                            t -= deltaY;
                            b -= deltaY;
                        }
                        // 赋值给当前的框
                        selectedRectangle.left = l;
                        selectedRectangle.right = r;
                        selectedRectangle.top = t;
                        selectedRectangle.bottom = b;
                        invalidate();
                        // The touch anchors advance only after a move is applied, which keeps the
                        // deltas incremental.
                        lastTouchX = currentX;
                        lastTouchY = currentY;
                    } else {
                        // Only the right and bottom edges resize, while the left and top edges
                        // stay fixed.
                        if (dragRightHandle) {
                            // 右移
                            right += deltaX;
                            // 平移之后合法性判断
                            if (right > viewWidth) {
                                right = viewWidth;
                            }
                            // The minimum side is twice handleSize, the full handle height. This
                            // check runs after the view clamp, so it wins if both apply.
                            if (right < left + handleSize * 2) {
                                right = left + handleSize * 2;
                            }
                        }

                        if (dragBottomHandle) {
                            bottom += deltaY;
                            // 平移之后合法性判断
                            if (bottom > viewHeight) {
                                bottom = viewHeight;
                            }
                            if (bottom < top + handleSize * 2) {
                                bottom = top + handleSize * 2;
                            }
                        }
                        selectedRectangle.right = right;
                        selectedRectangle.bottom = bottom;
                        invalidate();
                        lastTouchX = currentX;
                        lastTouchY = currentY;
                    }

                } else {
                    // A MOVE without a selection falls through to the default View handling.
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the flags without deleting anything.
                dragLeftHandle = false;
                dragRightHandle = false;
                dragTopHandle = false;
                dragBottomHandle = false;
                moveRectangle = false;
                touching = false;
                break;
            case MotionEvent.ACTION_UP:
                // Deletion needs a tap (touching still true) whose DOWN hit the top-left zone,
                // meaning both the left third and the top third.
                if (touching) {
                    // 如果是点击，当只点击左上方的时候，删除当前框
                    if (selectedRectangle != null) {
                        if (dragTopHandle && dragLeftHandle) {
                            if (PayResultActivity.Utils.isNotEmpty(rectangleBeans)) {
                                rectangleBeans.remove(selectedRectangle);
                                int i1 = 0;
                                // 为剩余的框重新编号
                                while (i1 < PayResultActivity.Utils.size(rectangleBeans)) {
                                    RectangleBean bean = PayResultActivity.Utils.getItem(rectangleBeans, i1);
                                    i1++;
                                    if (bean == null) {
                                        continue;
                                    }
                                    // The remaining rectangles are renumbered 1..n in list order.
                                    // i1 is advanced before the assignment, so the first entry
                                    // gets 1 and null entries still use up a number.
                                    bean.index = i1;
                                }
                                invalidate();
                                if (listener != null) {
                                    // The removed bean keeps its old index, so the listener
                                    // receives that old number minus one.
                                    listener.cutViewRectRemoved(selectedRectangle.index - 1);
                                }
                            }
                        }
                    }
                }
                // 设置相关的标记位
                dragLeftHandle = false;
                // Clearing the flags here and on CANCEL resets them for the next gesture, because
                // DOWN only ever sets them.
                dragRightHandle = false;
                dragTopHandle = false;
                dragBottomHandle = false;
                moveRectangle = false;
                touching = false;
                break;
            default:
                break;
        }
        // Every handled action consumes the event. Only the no-selection paths above defer to
        // View.
        return true;
    }

    /**
     * 改变对应的 框的选择状态
     *
     * @param index
     */
    public void setSelectedRectangle(int index) {
        // Returns without changes when the list is empty or when getItem yields no rectangle for
        // index.
        if (PayResultActivity.Utils.isEmpty(rectangleBeans)) {
            return;
        }
        RectangleBean target = PayResultActivity.Utils.getItem(rectangleBeans, index);
        if (target == null) {
            return;
        }
        // 形象一点，只选择 区域 index的 框
        for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeans); i++) {
            RectangleBean bean = PayResultActivity.Utils.getItem(rectangleBeans, i);
            if (bean == null) {
                continue;
            }
            // Every rectangle is deselected first, so only the target is left selected.
            bean.selected = false;
        }
        target.selected = true;
        // Selecting a rectangle also unhides it.
        target.visible = true;
        invalidate();
    }

    public int getMaxRectCount() {
        return maxRectCount;
    }

    public void setMaxRectCount(int maxRectCount) {
        this.maxRectCount = maxRectCount;
    }

    /**设置宽高比*/
    public void setRate(float rate) {
        // Takes effect on the next measure pass, because no layout is requested here.
        aspectRate = rate;
    }

    /**设置测量出来的宽*/
    public void setMeasuredWidth(int measuredWidth) {
        // Overrides the drag bound until the next onDraw reads the measured size again.
        this.viewWidth = measuredWidth;
    }

    /**设置测量出来的高*/
    public void setMeasuredHeight(int measuredHeight) {
        this.viewHeight = measuredHeight;
    }

    public void setCutViewListener(CutViewListener listener) {
        this.listener = listener;
    }

    /**
     * 定义成为标记框的类
     */
    public static class RectangleBean {
        // 序号，从 1 开始
        public int index;
        //左上右下
        public float left;
        public float top;
        public float right;
        public float bottom;
        public boolean selected;
        /**
         * Defaults to true. Hidden beans are neither drawn nor hit-tested.
         */
        public boolean visible = true;
    }
}
