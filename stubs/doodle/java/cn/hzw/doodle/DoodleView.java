/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import doodle.DoodleListener;
import doodle.brush.DoodleColor2;
import doodle.brush.DoodleContext;
import doodle.brush.DoodleLayer;
import doodle.brush.DoodlePen2;
import gesture.scale.MultiTouchDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture, fitted and centred, and lets the user mark it with strokes and shapes.
 *
 * <p>Coordinates: items live in picture ("doodle") pixels. The picture is fitted into the view
 * (centre scale and offset), then scaled by {@link #getDoodleScale()} and moved by the doodle
 * translation, both in view pixels. The pen size is in view pixels.
 *
 * <p>Layers, bottom to top: the view itself draws {@link #originalBitmap} (the picture it was
 * made with); {@link #layerView} draws the current picture {@link #doodleBitmap} and, over it and
 * see-through, the strokes; {@link #overlayView} draws attached (live or selected) items. Hiding
 * the two children shows the original picture.
 *
 * <p>Items: {@link #itemStack} holds every item on the picture in order (undo takes from its end,
 * {@link #redoItemStack} keeps what was undone). Committed items are drawn once into the stroke
 * layer {@link #bitmap} ({@link #itemsOnCanvas}); items still being drawn or not yet committed are
 * in {@link #pendingItems} and drawn live until {@link #refresh()} commits them.
 */
public class DoodleView extends FrameLayout implements DoodleContext {
    /** For {@link #addFlag}: draw every item into the stroke layer again at the next refresh. */
    public static final int FLAG_REDRAW_LAYER = 2;
    /** How opaque the strokes are on screen, so the picture shows through them. */
    private static final int STROKE_ALPHA = 0x99;
    private static final float MIN_SCALE = 0.25f;
    private static final float MAX_SCALE = 5f;

    public DoodleListener doodleListener;
    /** The picture the view was made with. */
    public final Bitmap originalBitmap;
    /** The picture shown under the strokes; set it and call {@link #refresh()} to change it. */
    public Bitmap doodleBitmap;
    /** The stroke layer: committed items drawn opaque on transparent, picture-sized. */
    public Bitmap bitmap;
    /** Picture size in picture pixels. */
    public int width, height;
    public int rotation;

    public final List<DoodleLayer> itemStack = new ArrayList<>();
    public final List<DoodleLayer> redoItemStack = new ArrayList<>();
    public final List<DoodleLayer> itemsOnCanvas = new ArrayList<>();
    public final List<DoodleLayer> pendingItems = new ArrayList<>();
    /** Items drawn above everything and kept out of the item stack (see {@link #attachItem}). */
    public final List<DoodleLayer> attachedItems = new ArrayList<>();

    /** Drags move and select items instead of drawing. */
    public boolean itemMode;
    /** A second finger has come down during the current touch. */
    public boolean multiTouch;
    /** Strokes are only attached while drawn, not added to the item stack. */
    public boolean liveDraw;
    /** The picture is shown without the strokes, and touches draw nothing. */
    public boolean showOriginal;

    /** Draws the current picture and the strokes. */
    public final View layerView;
    /** Draws the attached items. */
    public final View overlayView;

    private MultiTouchDetector touchDetector;
    private DoodlePen2 pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor2 color;
    private float size;
    private boolean drawableOutside = true;
    private boolean scrollingDoodle;
    private boolean contextReady;
    private int flags;
    private Bitmap shownBitmap;
    private float centreScale = 1f, centreTranslationX, centreTranslationY;
    private float doodleScale = 1f, doodleTranslationX, doodleTranslationY;
    private int addedCount;
    private int addedAtDown;
    private boolean drawingTouch;

    public DoodleView(Context context, Bitmap bitmap, boolean showOriginal, DoodleListener listener) {
        super(context);
        setWillNotDraw(false);
        this.originalBitmap = bitmap;
        this.doodleBitmap = bitmap;
        this.showOriginal = showOriginal;
        this.doodleListener = listener;
        this.size = 15 * context.getResources().getDisplayMetrics().density;
        layerView = new LayerView(context);
        overlayView = new OverlayView(context);
        addView(layerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadPicture();
    }

    // ---- pen, shape, colour, size

    public DoodlePen2 getPen() {
        return pen;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
        redraw();
    }

    public DoodleShape getShape() {
        return shape;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    /** The colour of new items; null when nothing is drawn (pen NONE). */
    public DoodleColor2 getColor() {
        return color;
    }

    public void setColor(DoodleColor2 color) {
        this.color = color;
    }

    /** Pen width in view pixels. */
    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** The stroke layer (picture-sized). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDefaultTouchDetector(MultiTouchDetector detector) {
        this.touchDetector = detector;
    }

    /** When false, strokes in progress are cut at the picture's edge (committed ones always are). */
    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
        redraw();
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        redraw();
    }

    /** Set while a drag draws or moves; a refresh then keeps the stroke in progress live. */
    public void setScrollingDoodle(boolean scrolling) {
        this.scrollingDoodle = scrolling;
    }

    // ---- coordinates and transform

    public float getAllScale() {
        return centreScale * doodleScale;
    }

    public float getDoodleScale() {
        return doodleScale;
    }

    /** Scales the picture to {@code scale} (kept within 0.25..5) about the picture point (pivotX, pivotY). */
    public void setDoodleScale(float scale, float pivotX, float pivotY) {
        float touchX = toTouchX(pivotX);
        float touchY = toTouchY(pivotY);
        doodleScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        doodleTranslationX = touchX - centreTranslationX - pivotX * getAllScale();
        doodleTranslationY = touchY - centreTranslationY - pivotY * getAllScale();
        updateTranslation();
    }

    public float getDoodleTranslationX() {
        return doodleTranslationX;
    }

    public float getDoodleTranslationY() {
        return doodleTranslationY;
    }

    public void setDoodleTranslationX(float x) {
        doodleTranslationX = x;
        updateTranslation();
    }

    public void setDoodleTranslationY(float y) {
        doodleTranslationY = y;
        updateTranslation();
    }

    public void setDoodleTranslation(float x, float y) {
        doodleTranslationX = x;
        doodleTranslationY = y;
        updateTranslation();
    }

    public int getDoodleRotation() {
        return rotation;
    }

    /** The picture is not turned, so turning changes no scale. */
    public float getRotateScale() {
        return 1f;
    }

    /** Picture width once fitted into the view, before the doodle scale. */
    public float getCenterWidth() {
        return width * centreScale;
    }

    public float getCenterHeight() {
        return height * centreScale;
    }

    /** Where the picture is on screen, in view pixels. */
    public RectF getDoodleBound() {
        float left = toTouchX(0);
        float top = toTouchY(0);
        return new RectF(left, top, left + width * getAllScale(), top + height * getAllScale());
    }

    /** View x to picture x. */
    public float toDoodleX(float touchX) {
        return (touchX - centreTranslationX - doodleTranslationX) / getAllScale();
    }

    public float toDoodleY(float touchY) {
        return (touchY - centreTranslationY - doodleTranslationY) / getAllScale();
    }

    private float toTouchX(float doodleX) {
        return doodleX * getAllScale() + centreTranslationX + doodleTranslationX;
    }

    private float toTouchY(float doodleY) {
        return doodleY * getAllScale() + centreTranslationY + doodleTranslationY;
    }

    /** Fits the picture into the view again (after a size or picture change) and redraws. */
    public void updateCanvas() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            centreScale = 1f;
            centreTranslationX = 0;
            centreTranslationY = 0;
        } else {
            centreScale = Math.min(viewWidth / (float) width, viewHeight / (float) height);
            centreTranslationX = (viewWidth - width * centreScale) / 2f;
            centreTranslationY = (viewHeight - height * centreScale) / 2f;
        }
        updateTranslation();
    }

    /** Redraws after the scale or translation changed. */
    public void updateTranslation() {
        redraw();
    }

    // ---- items

    /**
     * Puts {@code item} on the picture. With {@code notify} the item is committed at once and the
     * listener is told the drawing changed; without, it stays live until the next refresh.
     */
    public void addItem(DoodleLayer item, boolean notify) {
        if (item == null) {
            return;
        }
        itemStack.add(item);
        pendingItems.add(item);
        addedCount++;
        if (notify) {
            refresh();
            if (doodleListener != null) {
                doodleListener.onBitmapSaved(doodleBitmap);
            }
        } else {
            redraw();
        }
    }

    /** Shows {@code item} above the picture without putting it in the item stack. */
    public void attachItem(DoodleLayer item) {
        if (item != null && !attachedItems.contains(item)) {
            attachedItems.add(item);
        }
        redraw();
    }

    public void detachItem(DoodleLayer item) {
        attachedItems.remove(item);
        redraw();
    }

    public List<DoodleLayer> getAllItem() {
        return new ArrayList<>(itemStack);
    }

    public int getItemCount() {
        return itemStack.size();
    }

    public int getRedoItemCount() {
        return redoItemStack.size();
    }

    /** The item lists were changed from outside: draws the stroke layer again from the item stack. */
    public void notifyItemsChanged() {
        addFlag(FLAG_REDRAW_LAYER);
        refresh();
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    /** Takes every item off the picture and empties the undo and redo lists. */
    public void clear() {
        List<DoodleLayer> items = new ArrayList<>(itemStack);
        itemStack.clear();
        redoItemStack.clear();
        itemsOnCanvas.clear();
        pendingItems.clear();
        attachedItems.clear();
        for (int i = items.size() - 1; i >= 0; i--) {
            items.get(i).onRemove();
        }
        addFlag(FLAG_REDRAW_LAYER);
        refresh();
    }

    // ---- drawing

    /** Redraws the screen (items in progress included). */
    public void redraw() {
        invalidate();
        layerView.invalidate();
        overlayView.invalidate();
    }

    /**
     * Brings the view up to date: takes a new {@link #doodleBitmap}, draws the stroke layer again
     * when flagged, commits the pending items (unless a drag is drawing), and redraws.
     */
    public void refresh() {
        loadPicture();
        if (bitmap != null && (flags & FLAG_REDRAW_LAYER) != 0) {
            bitmap.eraseColor(Color.TRANSPARENT);
            itemsOnCanvas.clear();
            pendingItems.clear();
            pendingItems.addAll(itemStack);
        }
        flags = 0;
        if (bitmap != null && !scrollingDoodle && !pendingItems.isEmpty()) {
            Canvas canvas = new Canvas(bitmap);
            for (DoodleLayer item : pendingItems) {
                item.draw(canvas);
            }
            itemsOnCanvas.addAll(pendingItems);
            pendingItems.clear();
        }
        redraw();
    }

    /** Takes {@link #doodleBitmap} as the picture when it changed; a new size gets a new stroke layer. */
    private void loadPicture() {
        if (doodleBitmap == null || doodleBitmap == shownBitmap) {
            return;
        }
        shownBitmap = doodleBitmap;
        if (bitmap == null || width != doodleBitmap.getWidth() || height != doodleBitmap.getHeight()) {
            width = doodleBitmap.getWidth();
            height = doodleBitmap.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            flags |= FLAG_REDRAW_LAYER;
        }
        updateCanvas();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCanvas();
        if (!contextReady && w > 0 && h > 0) {
            contextReady = true;
            if (doodleListener != null) {
                doodleListener.onContextReady(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas, originalBitmap);
    }

    /** Draws {@code picture} over the picture's area, in the view's transform. */
    private void drawPicture(Canvas canvas, Bitmap picture) {
        if (picture == null || picture.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        applyTransform(canvas);
        canvas.drawBitmap(picture, null, new RectF(0, 0, width, height), null);
        canvas.restore();
    }

    private void applyTransform(Canvas canvas) {
        canvas.translate(centreTranslationX + doodleTranslationX, centreTranslationY + doodleTranslationY);
        canvas.scale(getAllScale(), getAllScale());
    }

    // ---- touch

    /**
     * Passes touches to the detector. A touch with a drawing pen tells the listener when it begins
     * ({@code onFinish}) and ends ({@code onStart}); at its end the new items are committed and,
     * if any were added, the listener is told the drawing changed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector == null || showOriginal) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
            addedAtDown = addedCount;
            drawingTouch = pen != DoodlePen.NONE;
            if (drawingTouch && doodleListener != null) {
                doodleListener.onFinish();
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            multiTouch = true;
        }
        touchDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrollingDoodle = false;
            boolean added = addedCount != addedAtDown;
            refresh();
            if (doodleListener != null) {
                if (drawingTouch) {
                    doodleListener.onStart();
                }
                if (added) {
                    doodleListener.onBitmapSaved(doodleBitmap);
                }
            }
            drawingTouch = false;
        }
        return true;
    }

    /** Draws the current picture and, unless only the picture is shown, the strokes see-through. */
    private class LayerView extends View {
        LayerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawPicture(canvas, doodleBitmap);
            if (showOriginal || width <= 0 || height <= 0) {
                return;
            }
            canvas.save();
            applyTransform(canvas);
            if (!drawableOutside) {
                canvas.clipRect(0, 0, width, height);
            }
            int layer = canvas.saveLayerAlpha(null, STROKE_ALPHA);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            for (DoodleLayer item : pendingItems) {
                item.draw(canvas);
            }
            canvas.restoreToCount(layer);
            canvas.restore();
        }
    }

    /** Draws the attached items above everything. */
    private class OverlayView extends View {
        OverlayView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (showOriginal || attachedItems.isEmpty()) {
                return;
            }
            canvas.save();
            applyTransform(canvas);
            for (DoodleLayer item : attachedItems) {
                item.draw(canvas);
            }
            canvas.restore();
        }
    }
}
