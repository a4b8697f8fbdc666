/*
 * Stand-in for the Doodle drawing library (cn.hzw.doodle and its doodle.* / gesture.scale.* types),
 * written for this project from the app's calls. Not the published library.
 */
package doodle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleView;

import doodle.brush.DoodleColor2;
import doodle.brush.DoodleLayer;

/**
 * One stroke or shape, in picture coordinates. It takes the view's shape and colour when made, and
 * its width is the view's pen size on screen at that moment, turned into picture pixels.
 */
public class StrokeItem implements DoodleLayer {
    public final DoodleShape shape;
    /** Line width in picture pixels. */
    public final float width;
    public DoodleColor2 color;
    /** The line (HAND_WRITE) or the outline (LASSO). */
    public final Path path = new Path();
    /** Press point and current point (FILL_RECT, FILL_CIRCLE). */
    public float x0, y0, x1, y1;

    private StrokeItem(DoodleView view, DoodleShape shape) {
        this.shape = shape;
        this.color = view.getColor();
        float scale = view.getAllScale();
        this.width = view.getSize() / (scale > 0 ? scale : 1f);
    }

    /** A free line along {@code path}. */
    public static StrokeItem createHandWrite(DoodleView view, Path path) {
        StrokeItem item = new StrokeItem(view, DoodleShape.HAND_WRITE);
        item.extendPath(path);
        return item;
    }

    /** A shape of the view's current kind, from (x0, y0) to (x1, y1). */
    public static StrokeItem createShape(DoodleView view, float x0, float y0, float x1, float y1) {
        StrokeItem item = new StrokeItem(view, view.getShape());
        item.path.moveTo(x0, y0);
        item.updateShape(x0, y0, x1, y1);
        return item;
    }

    /** The line now follows {@code path} (which has grown). */
    public void extendPath(Path path) {
        this.path.set(path);
    }

    /** The finger is now at (x1, y1); a lasso adds the point to its outline. */
    public void updateShape(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        if (shape == DoodleShape.LASSO) {
            path.lineTo(x1, y1);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawIn(canvas, color != null ? color.getColor() : Color.BLACK);
    }

    @Override
    public void drawWithAlpha(Canvas canvas, int color) {
        drawIn(canvas, color);
    }

    private void drawIn(Canvas canvas, int argb) {
        // A new paint each time: the mask is drawn off the main thread while the screen draws.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(argb);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        switch (shape) {
            case FILL_RECT:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1),
                        paint);
                break;
            case FILL_CIRCLE:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x0, y0, Math.max((float) Math.hypot(x1 - x0, y1 - y0), width / 2), paint);
                break;
            case LASSO:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path closed = new Path(path);
                closed.close();
                canvas.drawPath(closed, paint);
                break;
            default:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                break;
        }
    }

    @Override
    public void setColor(DoodleColor2 color) {
        this.color = color;
    }

    @Override
    public boolean isEmpty() {
        switch (shape) {
            case FILL_RECT:
                return x0 == x1 || y0 == y1;
            case FILL_CIRCLE:
                return false;
            default:
                return path.isEmpty();
        }
    }

    /** A stroke holds nothing that must be let go. */
    @Override
    public void onRemove() {
    }
}
