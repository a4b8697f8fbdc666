package cn.mivovia.elephantclip.ui.editing.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker circle dragged over a still frame. Its centre stays inside the box left, top,
 * width, height (in the parent's coordinates); each move reports the centre relative to that box
 * and the circle is filled with the picked colour.
 */
public class GetColorView extends View {

    public interface OnPosChangeListener {
        void onPosChange(int x, int y);
    }

    /**
     * Box the centre is kept inside. While all four are zero, the centre is pinned to the parent's
     * origin.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    /** The colour under the centre, set by the listener; white until a move is reported. */
    public int color = Color.WHITE;
    public Paint paint;
    public Paint ringPaint;
    public OnPosChangeListener listener;

    public GetColorView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f);
        ringPaint.setColor(Color.BLACK);
    }

    public void setOnPosChangeListener(OnPosChangeListener listener) {
        this.listener = listener;
    }

    /** The picked colour. */
    public int getColorRaing() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width is kept inside the view: a 60×60 view gets radius 30 − 4 = 26.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The finger position in the parent's coordinates becomes the new centre.
                float centerX = clamp(getX() + event.getX(), left, left + width - 1);
                float centerY = clamp(getY() + event.getY(), top, top + height - 1);
                setX(centerX - getWidth() / 2f);
                setY(centerY - getHeight() / 2f);
                if (listener != null) {
                    // The reported values are truncated to int, relative to left and top.
                    listener.onPosChange((int) centerX - left, (int) centerY - top);
                }
                return true;
            // Every other action is consumed as well, so the whole gesture stays with this view.
            default:
                return true;
        }
    }

    /**
     * When max is below min (width or height 0), the result is min.
     */
    private static float clamp(float value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }
}
