/*
 * Turns touches on a VideoPaintView into strokes, item moves and rotations, copy-source moves, and
 * canvas panning and zooming. After onDown, the scroll callbacks run as onScrollBegin, onScroll,
 * onScrollEnd and share the down, previous and last touch points; each picks its path from the pen
 * and from the item mode and multi-touch flags. Scale callbacks pan by the movement of the pinch
 * focus and resize either the selected item or the canvas. When a gesture ends, snapToBounds or a
 * zoom-back animation driven by PaintScaleListener eases the canvas back into view.
 */
package app.player.listener;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.util.CommonUtil;

import cn.mivovia.elephantclip.ui.view.VideoPaintView;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;

import doodle.CopyState;
import doodle.DoodleSticker;
import doodle.StrokeItem;
import doodle.brush.DoodleLayer;
import doodle.brush.DoodlePen2;
import doodle.brush.DoodleSelectable;
import doodle.listener.DoodleItemListener;
import gesture.scale.MultiTouchDetector;
import gesture.scale.ScaleDetector;

import java.util.List;

/** 画笔相关手势监听 */
public class PaintGestureListener extends MultiTouchDetector.SimpleListener {
    /** 绘制点击次数 */
    public int tapCount = 0;
    /** 画笔状态对象 */
    public CopyState doodlePen;
    /** 缩放手势是否作用于选中的涂鸦项 */
    public boolean autoSnap = true;
    /** 涂鸦视图对象 */
    public VideoPaintView paintView;
    /** 触摸X-Y坐标 */
    public float prevX, prevY, lastX, lastY;
    /** 按下坐标 */
    public float downX, downY;
    /** 焦点坐标 */
    public float focusX, focusY;
    /** 上次焦点坐标 */
    public Float lastFocusX, lastFocusY;

    /** 手写路径对象 */
    public Path handPath;
    /** 涂鸦线条对象 */
    public StrokeItem currentStroke;

    /** 当前选中的涂鸦项 */
    public DoodleSelectable selectedItem;
    /** 涂鸦项监听 */
    public DoodleItemListener itemListener;
    /** 缩放动画 */
    public ValueAnimator scaleAnimator;
    /** 保存的平移 */
    public float savedTranslateX;
    public float savedTranslateY;
    /** 累积的平移 */
    public float translateXAccum;
    public float translateYAccum;

    /**
     * A single animator serves both axes: it animates X itself, and Y is moved from boundsStartY
     * to boundsEndY by the same fraction.
     */
    public ValueAnimator boundsAnimator;
    public float boundsStartY;
    public float boundsEndY;

    /** 缩放变化的值 */
    public float pendingScale = 1f;
    /** 选中项的起始位置及角度差 */
    public float itemOffsetX, itemOffsetY, itemRotateStart;

    /**
     * Takes a fresh copy state from the COPY pen and resets it; the view's bitmap must already be
     * set, since its size places the copy source.
     */
    public PaintGestureListener(VideoPaintView paintView, DoodleItemListener itemListener) {
        this.paintView = paintView;
        doodlePen = DoodlePen.COPY.c();
        doodlePen.reset();
        // 初始位置为位图中心
        doodlePen.offsetX = paintView.getBitmap().getWidth() / 2;
        // Integer halves are widened to float, so a 1081 by 1921 bitmap puts the source at (540,
        // 960).
        doodlePen.offsetY = paintView.getBitmap().getHeight() / 2;
        this.itemListener = itemListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The down point stays fixed for the whole gesture; drags measure item and canvas moves,
        // and shape extents, from it.
        downX = lastX = e.getX();
        downY = lastY = e.getY();
        return true;
    }

    @Override
    public void onScrollBegin(MotionEvent e) {
        // Picks one of three paths: moving the selected item or the canvas, dragging the copy
        // source, or starting a new stroke. onScroll repeats the same tests, so a drag keeps its
        // path while the pen and flags are unchanged.
        DoodlePen2 pen = paintView.getPen();
        prevX = lastX = e.getX();
        prevY = lastY = e.getY();

        // Set for the drag and cleared in onScrollEnd.
        paintView.setScrollingDoodle(true);
        if (paintView.itemMode || paintView.multiTouch || isTextOrBitmapPen(pen) || pen == DoodlePen.NONE) {
            if (selectedItem != null) {
                PointF p = selectedItem.getPosition();
                itemOffsetX = p.x;
                itemOffsetY = p.y;
                if (selectedItem instanceof DoodleSticker) {
                    DoodleSticker sticker = (DoodleSticker) selectedItem;
                    if (sticker.containsPoint(paintView.toDoodleX(lastX), paintView.toDoodleY(lastY))) {
                        sticker.scaling = true;
                        // Starts a rotation: the stored value is the item's rotation minus the
                        // finger's angle, so onScroll adds the current angle back. With rotation
                        // 30 and angle 10 it stores 20, and a finger angle of 25 then gives 45.
                        itemRotateStart = selectedItem.getItemRotate() - CommonUtil.computeAngle(selectedItem.getScale(), selectedItem.getAlpha(),
                                paintView.toDoodleX(lastX), paintView.toDoodleY(lastY));
                    }
                }
            } else if (paintView.itemMode || paintView.multiTouch || paintView.getPen() == DoodlePen.NONE) {
                // With no selection, the canvas translation becomes the drag's starting point; a
                // text or bitmap pen alone does not reach this branch, so it neither moves nor
                // pans.
                itemOffsetX = paintView.getDoodleTranslationX();
                itemOffsetY = paintView.getDoodleTranslationY();
            }
        } else if (pen == DoodlePen.COPY && doodlePen.isInside(paintView.toDoodleX(lastX), paintView.toDoodleY(lastY), paintView.getSize())) {
            // A touch inside the copy source moves the source instead of drawing, and clears armed
            // so the next stroke takes a new anchor.
            doodlePen.moved = true;
            doodlePen.armed = false;
        } else {
            if (pen == DoodlePen.COPY) {
                doodlePen.moved = false;
                // Base and anchor are taken only when armed is clear, so later strokes keep them
                // and the source keeps the same offset from the finger as at the first stroke.
                if (!doodlePen.armed) {
                    doodlePen.armed = true;
                    float anchorX = paintView.toDoodleX(lastX);
                    float anchorY = paintView.toDoodleY(lastY);
                    doodlePen.baseX = doodlePen.offsetX;
                    doodlePen.baseY = doodlePen.offsetY;
                    doodlePen.anchorX = anchorX;
                    doodlePen.anchorY = anchorY;
                }
            }
            handPath = new Path();
            handPath.moveTo(paintView.toDoodleX(lastX), paintView.toDoodleY(lastY));
            if (paintView.getShape() == DoodleShape.HAND_WRITE) {
                currentStroke = StrokeItem.createHandWrite(paintView, handPath);
            } else {
                // Shapes span from the down point to the current point, both in doodle
                // coordinates.
                currentStroke = StrokeItem.createShape(paintView,
                        paintView.toDoodleX(downX), paintView.toDoodleY(downY),
                        paintView.toDoodleX(lastX), paintView.toDoodleY(lastY));
            }
            if (paintView.liveDraw) {
                paintView.attachItem(currentStroke);
            } else {
                // A committed stroke empties the redo stack; with liveDraw the stroke is only
                // attached while drawn and is detached in onScrollEnd.
                paintView.addItem(currentStroke, false);
                paintView.redoItemStack.clear();
            }
        }
        paintView.redraw();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        DoodlePen2 pen = paintView.getPen();
        // The previous and last points shift on every event, so handwriting has the segment just
        // moved.
        prevX = lastX;
        prevY = lastY;
        lastX = e2.getX();
        lastY = e2.getY();
        if (paintView.itemMode || paintView.multiTouch || isTextOrBitmapPen(pen) || pen == DoodlePen.NONE) {
            if (selectedItem != null) {
                if (selectedItem instanceof DoodleSticker && ((DoodleSticker) selectedItem).scaling) {
                    selectedItem.setItemRotate(itemRotateStart + CommonUtil.computeAngle(selectedItem.getScale(), selectedItem.getAlpha(),
                            paintView.toDoodleX(lastX), paintView.toDoodleY(lastY)));
                } else {
                    // Offsets are in doodle units from the down point: an item at (100, 100) goes
                    // to (130, 110) when the finger's doodle point moves from (50, 50) to (80,
                    // 60).
                    selectedItem.moveTo(
                            itemOffsetX + paintView.toDoodleX(lastX) - paintView.toDoodleX(downX),
                            itemOffsetY + paintView.toDoodleY(lastY) - paintView.toDoodleY(downY));
                }
            } else if (paintView.itemMode || paintView.multiTouch || paintView.getPen() == DoodlePen.NONE) {
                // The picture moves with the finger from where it was at drag start.
                paintView.setDoodleTranslation(itemOffsetX + lastX - downX, itemOffsetY + lastY - downY);
            }
        } else if (pen == DoodlePen.COPY && doodlePen.moved) {
            // While the copy source is being dragged, it sits exactly under the finger.
            doodlePen.offsetX = paintView.toDoodleX(lastX);
            doodlePen.offsetY = paintView.toDoodleY(lastY);
        } else {
            if (pen == DoodlePen.COPY) {
                // The source follows the finger at a fixed distance: base 540, anchor 100 and a
                // finger at 130 give 570.
                float ox = doodlePen.baseX + paintView.toDoodleX(lastX) - doodlePen.anchorX;
                float oy = doodlePen.baseY + paintView.toDoodleY(lastY) - doodlePen.anchorY;
                doodlePen.offsetX = ox;
                doodlePen.offsetY = oy;
            }
            if (paintView.getShape() == DoodleShape.HAND_WRITE) {
                // Each quadratic segment uses the previous point as its control and ends at the
                // midpoint of the previous and current points, which smooths the line. A previous
                // point of (10, 10) and a last point of (20, 30) give control (10, 10) and end
                // (15, 20) before conversion to doodle units.
                handPath.quadTo(
                        paintView.toDoodleX(prevX),
                        paintView.toDoodleY(prevY),
                        paintView.toDoodleX((lastX + prevX) / 2.0f),
                        paintView.toDoodleY((lastY + prevY) / 2.0f));
                currentStroke.extendPath(handPath);
            } else {
                currentStroke.updateShape(
                        paintView.toDoodleX(downX), paintView.toDoodleY(downY),
                        paintView.toDoodleX(lastX), paintView.toDoodleY(lastY));
            }
        }
        paintView.redraw();
        return true;
    }

    @Override
    public void onScrollEnd(MotionEvent e) {
        prevX = lastX;
        prevY = lastY;
        lastX = e.getX();
        lastY = e.getY();
        paintView.setScrollingDoodle(false);
        DoodlePen2 pen = paintView.getPen();
        // Unlike the other path tests, this one does not check multiTouch. Clearing the sticker's
        // scaling flag stops onScroll from rotating it.
        if (paintView.itemMode || isTextOrBitmapPen(pen) || pen == DoodlePen.NONE) {
            if (selectedItem instanceof DoodleSticker) {
                ((DoodleSticker) selectedItem).scaling = false;
            }
            if (paintView.itemMode) {
                snapToBounds(true);
            }
        }
        // The stroke field is cleared for every pen; items added with addItem stay in the view,
        // while live strokes are detached.
        if (currentStroke != null) {
            if (paintView.liveDraw) {
                paintView.detachItem(currentStroke);
            }
            currentStroke = null;
        }
        paintView.redraw();
    }

    @Override
    public void onScaleEnd(ScaleDetector scale) {
        // In item mode the canvas snaps into view; otherwise a zoom below 1 animates back to 1,
        // and any other zoom snaps.
        if (paintView.itemMode) {
            snapToBounds(true);
        } else if (paintView.getDoodleScale() < 1f) {
            // Built once with a 100 ms duration and reused; cancel stops a running zoom-back
            // before new start values are set.
            if (scaleAnimator == null) {
                scaleAnimator = new ValueAnimator();
                scaleAnimator.setDuration(100);
                scaleAnimator.addUpdateListener(new PaintScaleListener(this));
            }
            scaleAnimator.cancel();
            // PaintScaleListener scales these saved values down to zero on each frame, so they are
            // stored before the animation starts.
            savedTranslateX = paintView.getDoodleTranslationX();
            savedTranslateY = paintView.getDoodleTranslationY();
            scaleAnimator.setFloatValues(paintView.getDoodleScale(), 1f);
            scaleAnimator.start();
        } else {
            snapToBounds(true);
        }
    }

    @Override
    public boolean onScale(ScaleDetector scale) {
        focusX = scale.focusX;
        focusY = scale.focusY;
        // Both are null on the first event of a pinch, so that event only records the focus.
        if (lastFocusX != null && lastFocusY != null) {
            float dx = focusX - lastFocusX;
            float dy = focusY - lastFocusY;
            // Steps of 1 pixel or less are held back: steps of 0.5 and 0.5 sum to 1, and a
            // following step of 2 pans by 3.
            if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                // When the selected item takes the pinch, the canvas does not pan, but the
                // held-back sum is still cleared.
                if (selectedItem == null || !autoSnap) {
                    paintView.setDoodleTranslationX(paintView.getDoodleTranslationX() + dx + translateXAccum);
                    paintView.setDoodleTranslationY(paintView.getDoodleTranslationY() + dy + translateYAccum);
                }
                translateXAccum = 0;
                translateYAccum = 0;
            } else {
                translateXAccum += dx;
                translateYAccum += dy;
            }
        }
        // Factors within 0.5% of 1 are multiplied into pendingScale and applied with the next
        // larger one, so 1.003, then 1.004, then 1.01 applies about 1.0171 at once. pendingScale
        // is not reset in onScaleBegin, so a remainder carries into the next pinch.
        if (Math.abs(1 - scale.getScaleFactor()) > 0.005f) {
            if (selectedItem != null && autoSnap) {
                // With a selection and autoSnap on, the pinch resizes the item's pen size instead
                // of zooming the canvas.
                selectedItem.setSize(scale.getScaleFactor() * selectedItem.getPenSize() * pendingScale);
            } else {
                // The picture zooms about the focus, which stays under the fingers.
                paintView.setDoodleScale(paintView.getDoodleScale() * scale.getScaleFactor() * pendingScale,
                        paintView.toDoodleX(focusX), paintView.toDoodleY(focusY));
            }
            pendingScale = 1f;
        } else {
            pendingScale *= scale.getScaleFactor();
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleDetector scale) {
        // Clears the last focus so that this gesture cannot pan from a stale point.
        lastFocusX = null;
        lastFocusY = null;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        prevX = lastX;
        prevY = lastY;
        lastX = e.getX();
        lastY = e.getY();
        // Every second tap is ignored: tapCount goes to 1 and the tap is handled, then to 2, which
        // resets it and returns false, and so on. The touch points are updated either way.
        tapCount++;
        if(tapCount == 2) {
            tapCount = 0;
            return false;
        }
        if (paintView.itemMode) {
            List<DoodleLayer> items = paintView.getAllItem();
            boolean found = false;
            // Searches from the end of the list, so the item at the highest index under the finger
            // wins; empty items are skipped.
            for (int i = items.size() - 1; i >= 0; --i) {
                DoodleLayer item = items.get(i);
                if (!item.isEmpty() && item instanceof DoodleSelectable) {
                    DoodleSelectable selectable = (DoodleSelectable) item;
                    if (selectable.hitTest(paintView.toDoodleX(lastX), paintView.toDoodleY(lastY))) {
                        setSelectedItem(selectable);
                        PointF p = selectable.getPosition();
                        itemOffsetX = p.x;
                        itemOffsetY = p.y;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                DoodleSelectable selected = this.selectedItem;
                if (selected != null) {
                    // The listener hears of this deselection twice: once inside setSelectedItem
                    // and once on the next line.
                    setSelectedItem(null);
                    if(itemListener != null) itemListener.onItemChanged(paintView, selected, false);
                }
            }
        } else {
            DoodlePen2 doodlePen = paintView.getPen();
            if (isTextOrBitmapPen(doodlePen)) {
                if(itemListener != null) itemListener.onTap(paintView, paintView.toDoodleX(lastX), paintView.toDoodleY(lastY));
            } else {
                // Other pens draw a tiny stroke. The event is shifted by one pixel so the scroll
                // step has a segment, and because the shift changes e itself, onScrollEnd sees the
                // moved point.
                onScrollBegin(e);
                e.offsetLocation(1, 1);
                onScroll(e, e, 1f, 1f);
                onScrollEnd(e);
            }
        }
        paintView.redraw();
        return true;
    }

    /** 是否是文本或者位图画笔 */
    public final boolean isTextOrBitmapPen(DoodlePen2 pen) {
        // True only when the argument and the view's current pen are both TEXT or both BITMAP;
        // every caller passes the current pen.
        return (paintView.getPen() == DoodlePen.TEXT && pen == DoodlePen.TEXT)
                || (paintView.getPen() == DoodlePen.BITMAP && pen == DoodlePen.BITMAP);
    }

    /** 将画布平移调整到边界内 */
    public void snapToBounds(boolean animated) {
        // Only right-angle rotations are adjusted. For 0 and 180 the screen's vertical maps to Y
        // and for other multiples of 90 to X, and the signs flip with the rotation.
        if (paintView.getDoodleRotation() % 90 != 0) return;

        float startTranslateX = paintView.getDoodleTranslationX();
        float startTranslateY = paintView.getDoodleTranslationY();
        RectF doodleRect = paintView.getDoodleBound();

        float toTranslateX = paintView.getDoodleTranslationX();
        float toTranslateY = paintView.getDoodleTranslationY();
        float centerWidth = paintView.getCenterWidth() * paintView.getRotateScale();
        float centerHeight = paintView.getCenterHeight() * paintView.getRotateScale();

        if (doodleRect.height() <= paintView.getHeight()) {
            if (paintView.getDoodleRotation() == 0 || paintView.getDoodleRotation() == 180) {
                // A picture that fits is centred: a centre height of 1000 at scale 0.8 gives (1000
                // - 800) / 2 = 100.
                toTranslateY = (centerHeight - (centerHeight * paintView.getDoodleScale())) / 2;
            } else {
                toTranslateX = (centerWidth - (centerWidth * paintView.getDoodleScale())) / 2;
            }
        } else {
            // When there is a gap above and the picture still reaches the bottom, shifting by the
            // top edge closes the gap.
            if (doodleRect.top > 0 && doodleRect.bottom >= paintView.getHeight()) {
                if (paintView.getDoodleRotation() == 0 || paintView.getDoodleRotation() == 180) {
                    if (paintView.getDoodleRotation() == 0) {
                        toTranslateY -= doodleRect.top;
                    } else {
                        toTranslateY += doodleRect.top;
                    }
                } else {
                    if (paintView.getDoodleRotation() == 90) {
                        toTranslateX -= doodleRect.top;
                    } else {
                        toTranslateX += doodleRect.top;
                    }
                }
            } else if (doodleRect.bottom < paintView.getHeight() && doodleRect.top <= 0) {
                // When there is a gap below and the top is at or above the edge, the picture moves
                // by the gap; a view height of 1920 and a bottom of 1800 give 120.
                float topPadding = paintView.getHeight() - doodleRect.bottom;
                if (paintView.getDoodleRotation() == 0 || paintView.getDoodleRotation() == 180) {
                    if (paintView.getDoodleRotation() == 0) {
                        toTranslateY += topPadding;
                    } else {
                        toTranslateY -= topPadding;
                    }
                } else {
                    if (paintView.getDoodleRotation() == 90) {
                        toTranslateX += topPadding;
                    } else {
                        toTranslateX -= topPadding;
                    }
                }
            }
        }
        // The horizontal axis follows the same three cases, using the left and right edges and the
        // width.
        if (doodleRect.width() <= paintView.getWidth()) {
            if (paintView.getDoodleRotation() == 0 || paintView.getDoodleRotation() == 180) {
                toTranslateX = (centerWidth - (centerWidth * paintView.getDoodleScale())) / 2;
            } else {
                toTranslateY = (centerHeight - (centerHeight * paintView.getDoodleScale())) / 2;
            }
        } else {
            if (doodleRect.left > 0 && doodleRect.right >= paintView.getWidth()) {
                if (paintView.getDoodleRotation() == 0 || paintView.getDoodleRotation() == 180) {
                    if (paintView.getDoodleRotation() == 0) {
                        toTranslateX -= doodleRect.left;
                    } else {
                        toTranslateX += doodleRect.left;
                    }
                } else {
                    if (paintView.getDoodleRotation() == 90) {
                        toTranslateY += doodleRect.left;
                    } else {
                        toTranslateY -= doodleRect.left;
                    }
                }
            } else if (doodleRect.right < paintView.getWidth() && doodleRect.left <= 0) {
                float leftPadding = paintView.getWidth() - doodleRect.right;
                if (paintView.getDoodleRotation() == 0 || paintView.getDoodleRotation() == 180) {
                    if (paintView.getDoodleRotation() == 0) {
                        toTranslateX += leftPadding;
                    } else {
                        toTranslateX -= leftPadding;
                    }
                } else {
                    if (paintView.getDoodleRotation() == 90) {
                        toTranslateY -= leftPadding;
                    } else {
                        toTranslateY += leftPadding;
                    }
                }
            }
        }
        if (animated) {
            if (boundsAnimator == null) {
                boundsAnimator = new ValueAnimator();
                boundsAnimator.setDuration(100);
                boundsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float x = (Float) animation.getAnimatedValue();
                        float fraction = animation.getAnimatedFraction();
                        // X comes from the animated value, and Y from the same fraction between
                        // the stored start and end.
                        paintView.setDoodleTranslation(x, boundsStartY + (boundsEndY - boundsStartY) * fraction);
                    }
                });
            }
            boundsAnimator.setFloatValues(startTranslateX, toTranslateX);
            // Set before start because the update listener reads them on each frame.
            boundsStartY = startTranslateY;
            boundsEndY = toTranslateY;
            boundsAnimator.start();
        } else {
            paintView.setDoodleTranslation(toTranslateX, toTranslateY);
        }
    }

    /** 设置选中的涂鸦项 */
    public void setSelectedItem(DoodleSelectable item) {
        DoodleSelectable prev = selectedItem;
        // The field is updated before any callback, so listeners already see the new selection.
        // Passing the current item deselects and detaches it, then reattaches it.
        selectedItem = item;
        if (prev != null) {
            prev.setSelected(false);
            if(itemListener != null) itemListener.onItemChanged(paintView, prev, false);
            paintView.detachItem(prev);
        }
        if (selectedItem != null) {
            selectedItem.setSelected(true);
            if(itemListener != null) itemListener.onItemChanged(paintView, selectedItem, true);
            paintView.attachItem(selectedItem);
        }
    }
}
