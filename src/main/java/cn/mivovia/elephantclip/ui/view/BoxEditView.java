/*
 * Lets the user draw, select, move, resize and delete rectangles, keeping them in
 * rectangleBeanList (drawn and hit-tested) and allRectangleBeanList (every box added by touch).
 * onTouchEvent drives it all: a down picks the topmost hit box and decides from the touch spot
 * whether the gesture moves, resizes or may delete it, moves apply the change or stretch a new
 * box, and up deletes a tapped box or adds a default one. onDraw paints visible boxes and the
 * selected box's handles, whose size sets handleSize for hit margins and minimum box size.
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

import wheat.lang.text.util.FormatLog;

import java.util.ArrayList;
import java.util.List;

public class BoxEditView extends View {
    // 0: dashed boxes with corner handles, 1: filled boxes
    public int type = 0;

    /**
     * Width-to-height ratio; when above zero onMeasure derives the height from the width,
     * otherwise the height comes from the spec.
     */
    public float rate = -1;

    /**
     * Half the height of a drawn handle bitmap, set on the first draw of a selected box and kept
     * after; it widens hit areas and sets the minimum box side of 2 * handleSize, and is zero
     * until then.
     */
    public float handleSize;

    /**
     * Drag flags set on ACTION_DOWN from the region touched and cleared on ACTION_UP or
     * ACTION_CANCEL; leftHandleTouched together with dragTop marks the top-left zone used for
     * deletion.
     */
    public boolean leftHandleTouched;

    public boolean dragRight;

    public boolean dragBottom;

    public boolean dragTop;

    /**
     * Set when the touch is on a box but in neither its right nor bottom band; ACTION_MOVE then
     * shifts the whole box and skips resizing.
     */
    public boolean moveWhole;

    /**
     * True from a down on a box until the finger strays more than 10 px from the tap start; only
     * then can ACTION_UP delete the box.
     */
    public boolean tapCandidate = false;

    /**
     * Set once a drag on empty space exceeds 10 px; ACTION_UP uses it to add a default-size box.
     */
    public boolean moved;

    /**
     * Set when the down hit no box; keeps ACTION_MOVE in the create-and-stretch branch even after
     * a new box has become selectedRect.
     */
    public boolean noRectangleHit;

    public Paint strokePaint;

    public Paint fillPaint;

    public int strokeWidth;

    /**
     * Reference point for move deltas: during edits it advances to each move's position so deltas
     * are incremental, during creation it stays at the down point.
     */
    public float downX;

    public float downY;

    /**
     * Down position kept fixed for the tap test, since downX and downY advance during edits.
     */
    private float tapStartX;

    private float tapStartY;

    /**
     * Boxes drawn and hit-tested, in drawing order; each index is the box's 1-based position, and
     * the hit test prefers the highest index.
     */
    public List<RectangleBean> rectangleBeanList = new ArrayList<>();

    /**
     * Deletions remove only from rectangleBeanList, so removed boxes stay here until
     * clearRectangles.
     */
    public List<RectangleBean> allRectangleBeanList = new ArrayList<>();
    
    public RectangleBean selectedRect;

    /**
     * Bounds used to clamp touch points and boxes; refreshed from the measured size on each draw.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Creation by touch is skipped once rectangleBeanList reaches this size.
     */
    public int maxRectCount = Integer.MAX_VALUE;

    public BoxEditListener listener;

    public static class RectangleBean {
        public float left;
        public float right;
        public float top;
        public float bottom;
        public int index;
        public boolean selected;
        public boolean visible = true;
    }

    public interface BoxEditListener {
        void onRectangleRemoved();

        void onBoxEditViewTouchDown();

        void onBoxEditViewTouchUp();
    }

    public BoxEditView(Context context) {
        super(context);
        initPaints();
    }

    public BoxEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BoxEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The dashed stroke paint outlines boxes and also draws the handle bitmaps; the fill paint is
     * used only for type 1, and the stroke width is stored here but applied in onDraw.
     */
    public final void initPaints() {
        strokeWidth = (int) getResources().getDimension(2131099797);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(PayResultActivity.Utils.getColor(2131034194));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{4,4}, 0));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(PayResultActivity.Utils.getColor(2131034190));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setBoxEditListener(BoxEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        strokePaint.setStrokeWidth(strokeWidth);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeanList); i++) {
            RectangleBean bean = PayResultActivity.Utils.getItem(rectangleBeanList, i);
            if (bean == null || !bean.visible) {
                continue;
            }
            float left = bean.left;
            float right = bean.right;
            float top = bean.top;
            float bottom = bean.bottom;
            canvas.drawRect(left, top, right, bottom, strokePaint);

            // Type 1 paints the fill over the outline, so its boxes appear filled.
            if (type == 1) {
                canvas.drawRect(left, top, right, bottom, fillPaint);
            }

            if (bean.selected) {
                if (type == 0) {
                    // Type 0 handles are decoded and scaled to 18 dp on each draw, placed by
                    // FormatLog.centerAt from the bitmap size and the bottom-right or top-left
                    // corner, and recycled after drawing.
                    Bitmap bottomRight = BitmapFactory.decodeResource(getResources(), 2131165444);
                    bottomRight = CommonUtil.scaleBitmap(bottomRight, PayResultActivity.Utils.dpToPx(18), PayResultActivity.Utils.dpToPx(18));
                    canvas.drawBitmap(bottomRight, FormatLog.centerAt(bottomRight.getWidth(), 1.0f, 2.0f, right), FormatLog.centerAt(bottomRight.getHeight(), 1.0f, 2.0f, bottom), strokePaint);

                    Bitmap topLeft = BitmapFactory.decodeResource(getResources(), 2131165438);
                    topLeft = CommonUtil.scaleBitmap(topLeft, PayResultActivity.Utils.dpToPx(18), PayResultActivity.Utils.dpToPx(18));
                    canvas.drawBitmap(topLeft, FormatLog.centerAt(topLeft.getWidth(), 1.0f, 2.0f, left), FormatLog.centerAt(topLeft.getHeight(), 1.0f, 2.0f, top), strokePaint);
                    // handleSize is fixed by the first handle drawn: a 54 px handle gives 27, so
                    // hit areas grow by 27 px and boxes keep at least 54 px per side.
                    if(handleSize <= 0){
                        handleSize = 1.0f * topLeft.getHeight() / 2;
                    }
                    if (!topLeft.isRecycled()) {
                        topLeft.recycle();
                    }
                    if (!bottomRight.isRecycled()) {
                        bottomRight.recycle();
                    }
                } else {
                    // Type 1 draws a single handle at the top-right corner, matching the right and
                    // top edges that ACTION_MOVE resizes in this type.
                    Bitmap bottomRight = BitmapFactory.decodeResource(getResources(), 2131165446);
                    bottomRight = CommonUtil.scaleBitmap(bottomRight, PayResultActivity.Utils.dpToPx(18), PayResultActivity.Utils.dpToPx(18));
                    canvas.drawBitmap(bottomRight, FormatLog.centerAt(bottomRight.getWidth(), 1.0f, 2.0f, right), FormatLog.centerAt(bottomRight.getHeight(), 1.0f, 2.0f, top), strokePaint);
                    if(handleSize <= 0){
                        handleSize = 1.0f * bottomRight.getHeight() / 2;
                    }
                    if (!bottomRight.isRecycled()) {
                        bottomRight.recycle();
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mLastWidth = getSuggestedMinimumWidth();
        int mLastHeight = getSuggestedMinimumHeight();

        final int w;
        final int h;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST and UNSPECIFIED take the larger of the suggested minimum and the spec size, so
        // the view fills the space offered.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                w = Math.max(mLastWidth, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                w = widthSize;
                break;
            default:
                w = mLastWidth;
        }

        // A positive rate ties height to width and ignores the height spec: w 1080 and rate 0.75
        // give h 1440.
        if (rate > 0) {
            h = (int) (w / rate);
        } else {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    h = Math.max(mLastHeight, heightSize);
                    break;
                case MeasureSpec.EXACTLY:
                    h = heightSize;
                    break;
                default:
                    h = mLastHeight;
            }
        }

        setMeasuredDimension(w, h);

        // Seeds the clamp bounds only on the first measure; later values come from onDraw or the
        // setters.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, so the view receives the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(listener != null){
                    listener.onBoxEditViewTouchDown();
                }
                selectedRect = null;
                noRectangleHit = false;
                moved = false;
                downX = event.getX();
                downY = event.getY();
                tapStartX = downX;
                tapStartY = downY;

                RectangleBean bean = null;
                int position = 0;

                if (!PayResultActivity.Utils.isEmpty(rectangleBeanList)) {
                    // The hit area is the box widened by handleSize to the right, top and bottom;
                    // among overlapping hits the highest index wins, being the box drawn last.
                    for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeanList); i++) {
                        RectangleBean temp = rectangleBeanList.get(i);
                        boolean hitResult = (temp != null && temp.visible) && (downX >= temp.left && downX <= temp.right + handleSize && downY < temp.bottom + handleSize && downY >= temp.top - handleSize);
                        if (hitResult) {
                            if (bean == null) {
                                bean = rectangleBeanList.get(i);
                            } else {
                                if (rectangleBeanList.get(i).index > bean.index) {
                                    bean = rectangleBeanList.get(i);
                                } else {
                                    continue;
                                }
                            }
                            position = i;
                        }
                    }
                    // Only a hit rectangle is selected; a touch on empty space keeps the selection.
                    if (bean != null) {
                        setSelectedRectangle(position);
                    }
                }

                // selectedRect follows the hit result, so it is null on a miss even though the
                // earlier selection stays marked.
                selectedRect = bean;

                // A miss starts the create path; returning here leaves every drag flag false.
                if (selectedRect == null) {
                    noRectangleHit = true;
                    return true;
                }

                tapCandidate = true;
                // The touched box is split in thirds: left 100 and right 400 give 100, so x 150
                // sets leftHandleTouched, x 350 dragRight and x 250 neither; the vertical test
                // works the same way.
                if (downX >= selectedRect.left && downX <= selectedRect.right + handleSize && downY >= selectedRect.top - handleSize && downY <= selectedRect.bottom + handleSize) {
                    int horizontalHandleSize = (int) ((selectedRect.right - selectedRect.left) / 3);
                    if (downX >= selectedRect.left - handleSize && downX <= selectedRect.left + horizontalHandleSize) {
                        leftHandleTouched = true;
                    } else if (downX <= selectedRect.right + handleSize && downX >= selectedRect.right - horizontalHandleSize) {
                        dragRight = true;
                    }

                    int verticalHandleSize = (int) ((selectedRect.bottom - selectedRect.top) / 3);
                    if (downY >= selectedRect.top - handleSize && downY <= selectedRect.top + verticalHandleSize) {
                        dragTop = true;
                    } else if (downY <= selectedRect.bottom + handleSize && downY >= selectedRect.bottom - verticalHandleSize) {
                        dragBottom = true;
                    }

                    // Touches outside the right and bottom bands move the whole box, including
                    // top-left touches, which delete only if they end as a tap.
                    if (!dragRight && !dragBottom) {
                        moveWhole = true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Create branch: runs while no box was hit, both before and after the drag has
                // produced a new box.
                if (selectedRect == null || noRectangleHit) {
                    float ex = event.getX();
                    float ey = event.getY();
                    // The finger position is clamped to the view so a new box stays inside it.
                    if (ex < 0) {
                        ex = 0;
                    }
                    if (ex > viewWidth) {
                        ex = viewWidth;
                    }

                    if (ey < 0) {
                        ey = 0;
                    }
                    if (ey > viewHeight) {
                        ey = viewHeight;
                    }
                    if (Math.abs(ex - downX) > 10 || Math.abs(ey - downY) > 10) {
                        moved = true;
                    }

                    if (selectedRect == null) {
                        // A box is added once the drag passes 150 px on either axis; it spans the
                        // down point and current point, takes index equal to the new list size and
                        // is selected, which sends later moves to the stretch branch below.
                        if ((Math.abs(ex - downX) > 150 || Math.abs(ey - downY) > 150)) {

                            if (PayResultActivity.Utils.size(rectangleBeanList) < maxRectCount) {
                                RectangleBean rectangle = new RectangleBean();
                                rectangle.visible = true;
                                rectangle.left = Math.min(downX, ex);
                                rectangle.right = Math.max(downX, ex);
                                rectangle.top = Math.min(downY, ey);
                                rectangle.bottom = Math.max(downY, ey);

                                rectangleBeanList.add(rectangle);
                                allRectangleBeanList.add(rectangle);
                                rectangle.index = PayResultActivity.Utils.size(rectangleBeanList);
                                setSelectedRectangle(PayResultActivity.Utils.size(rectangleBeanList) - 1);
                            }
                        }
                    } else {
                        // Stretches the new box so its opposite corners are the down point and the
                        // finger.
                        selectedRect.left = Math.min(downX, ex);
                        selectedRect.right = Math.max(downX, ex);
                        selectedRect.top = Math.min(downY, ey);
                        selectedRect.bottom = Math.max(downY, ey);
                        invalidate();
                    }
                } else {
                    float x = event.getX();
                    float y = event.getY();

                    // Moving beyond 10 px from the down point cancels the delete tap.
                    if (Math.abs(x - tapStartX) > 10 || Math.abs(y - tapStartY) > 10) {
                        tapCandidate = false;
                    }

                    final float dx = x - downX + 0f;
                    final float dy = y - downY + 0f;

                    float rectLeft = selectedRect.left;
                    float rectRight = selectedRect.right;
                    float rectTop = selectedRect.top;
                    float rectBottom = selectedRect.bottom;

                    if (moveWhole) {
                        rectLeft += dx;
                        rectRight += dx;
                        rectTop += dy;
                        rectBottom += dy;

                        // Each axis is reverted on its own when the shift would leave the view:
                        // with viewWidth 1080, right 1070 and dx 20 the horizontal shift is undone
                        // while the vertical one still applies.
                        if (rectLeft < 0 || rectRight > viewWidth) {
                            rectLeft -= dx;
                            rectRight -= dx;
                        }
                        if (rectTop < 0 || rectBottom > viewHeight) {
                            rectTop -= dy;
                            rectBottom -= dy;
                        }

                        selectedRect.bottom = rectBottom;
                        selectedRect.top = rectTop;
                        selectedRect.right = rectRight;
                        selectedRect.left = rectLeft;

                        invalidate();

                        downX = x;
                        downY = y;

                        return true;
                    }

                    // The right edge is clamped to viewWidth and kept at least 2 * handleSize from
                    // the left edge; with left 100 and handleSize 27 it stays at 154 or more.
                    if (dragRight) {
                        rectRight += dx;

                        if (rectRight > viewWidth) {
                            rectRight = viewWidth;
                        }

                        if (rectRight < rectLeft + 2 * handleSize) {
                            rectRight = rectLeft + 2 * handleSize;
                        }
                    }

                    // Bottom resizing applies only in type 0 and top resizing only in type 1,
                    // matching where each type draws its handle.
                    if (dragBottom && type == 0) {
                        rectBottom += dy;

                        if (rectBottom > viewHeight) {
                            rectBottom = viewHeight;
                        }

                        if (rectBottom < rectTop + 2 * handleSize) {
                            rectBottom = rectTop + 2 * handleSize;
                        }
                    }

                    // The top edge is clamped to 0 and kept at least 2 * handleSize above the
                    // bottom.
                    if (dragTop && type == 1) {
                        rectTop += dy;

                        if (rectTop < 0) {
                            rectTop = 0;
                        }

                        if (rectTop > rectBottom - 2 * handleSize) {
                            rectTop = rectBottom - 2 * handleSize;
                        }
                    }

                    selectedRect.bottom = rectBottom;
                    selectedRect.top = rectTop;
                    selectedRect.right = rectRight;
                    selectedRect.left = rectLeft;

                    invalidate();

                    downX = x;
                    downY = y;
                }

                break;

            case MotionEvent.ACTION_UP:
                // Deletion needs an unmoved tap in the top-left zone of a type 0 box; the box
                // leaves rectangleBeanList only, and remaining indexes are renumbered 1 to n so
                // the hit-test order stays consistent.
                if (tapCandidate && selectedRect != null && dragTop && leftHandleTouched && type == 0) {
                    if (PayResultActivity.Utils.isNotEmpty(rectangleBeanList)) {
                        rectangleBeanList.remove(selectedRect);
                        for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeanList); i++) {
                            RectangleBean temp = PayResultActivity.Utils.getItem(rectangleBeanList, i);
                            if (temp != null) {
                                temp.index = i + 1;
                            }
                        }
                        if(listener != null){
                            listener.onRectangleRemoved();
                        }
                        invalidate();
                    }
                }

                // A drag on empty space that moved over 10 px without creating a box adds a 150 px
                // box at the down point, flipped left or up when it would cross the right or
                // bottom edge: with viewWidth 1080 and x 1000 it spans 850 to 1000.
                if (selectedRect == null && moved) {
                    float x = downX;
                    float y = downY;

                    if (PayResultActivity.Utils.size(rectangleBeanList) < maxRectCount) {
                        RectangleBean rectangle = new RectangleBean();
                        rectangle.visible = true;

                        if (x + 150 < viewWidth) {
                            rectangle.left = x;
                            rectangle.right = x + 150;
                        } else {
                            rectangle.left = x - 150;
                            rectangle.right = x;
                        }

                        if (y + 150 < viewHeight) {
                            rectangle.top = y;
                            rectangle.bottom = y + 150;
                        } else {
                            rectangle.top = y - 150;
                            rectangle.bottom = y;
                        }

                        rectangleBeanList.add(rectangle);
                        allRectangleBeanList.add(rectangle);
                        rectangle.index = PayResultActivity.Utils.size(rectangleBeanList);
                        setSelectedRectangle(PayResultActivity.Utils.size(rectangleBeanList) - 1);
                    }
                }
                if(listener != null){
                    listener.onBoxEditViewTouchUp();
                }
                // Resets every drag flag so the next down starts with no mode set.
                leftHandleTouched = false;
                dragRight = false;
                dragTop = false;
                dragBottom = false;
                moveWhole = false;
                tapCandidate = false;
                noRectangleHit = false;
                break;
            // Cancel clears the drag flags as ACTION_UP does, but does not notify the listener.
            case MotionEvent.ACTION_CANCEL:
                leftHandleTouched = false;
                dragRight = false;
                dragTop = false;
                dragBottom = false;
                moveWhole = false;
                tapCandidate = false;
                noRectangleHit = false;
                break;
        }

        return true;
    }

    /**
     * Replaces the drawn list by reference; allRectangleBeanList is left unchanged.
     */
    public void setRectangleBeanList(List<RectangleBean> rectangleBeanList) {
        this.rectangleBeanList = rectangleBeanList;
    }

    public List<RectangleBean> getRectangleBeanList() {
        return rectangleBeanList;
    }

    public List<RectangleBean> getAllRectangleBeanList() {
        return allRectangleBeanList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Empties both lists and notifies the listener as a removal.
     */
    public void clearRectangles() {
        PayResultActivity.Utils.clear(rectangleBeanList);
        PayResultActivity.Utils.clear(allRectangleBeanList);
        if(listener != null){
            listener.onRectangleRemoved();
        }
        invalidate();
    }


    /**
     * Makes the box at position the only selected one, forces it visible and makes it the drag
     * target; does nothing when the list is empty or the helper yields null for position.
     */
    public void setSelectedRectangle(int position) {
        if (PayResultActivity.Utils.isEmpty(rectangleBeanList)) {
            return;
        }

        RectangleBean bean = PayResultActivity.Utils.getItem(rectangleBeanList, position);
        if (bean == null) {
            return;
        }

        for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeanList); i++) {
            RectangleBean temp = PayResultActivity.Utils.getItem(rectangleBeanList, i);
            if(temp != null){
                temp.selected = false;
            }
        }

        bean.selected = true;
        bean.visible = true;

        selectedRect = bean;

        invalidate();
    }

    public void setMaxRectCount(int maxRectCount) {
        this.maxRectCount = maxRectCount;
    }

    public int getMaxRectCount() {
        return maxRectCount;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Sets only the bounds used for clamping; the View's own measured size is unchanged.
     */
    public void setMeasuredHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setMeasuredWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
