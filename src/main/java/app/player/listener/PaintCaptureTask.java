/*
 * Renders every layer of a VideoPaintView onto a new bitmap off the main thread, rotates it by the
 * view's rotation and passes it to a BitmapListener. onPreExecute saves the view's colour, and
 * both onPostExecute and onCancelled then set every layer to that colour.
 */
package app.player.listener;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import cn.mivovia.elephantclip.ui.view.VideoPaintView;

import com.alipay.sdk.app.PayResultActivity;

import doodle.BitmapListener;
import doodle.brush.DoodleColor2;
import doodle.brush.DoodleLayer;

/** 涂鸦捕获任务 */
public class PaintCaptureTask extends AsyncTask<Void, Void, Bitmap> {
    /** 回调 */
    public final BitmapListener callback;
    /** 涂鸦视图对象 */
    public final VideoPaintView paintView;
    /** 涂鸦颜色对象 */
    public DoodleColor2 color;

    public PaintCaptureTask(VideoPaintView paintView, BitmapListener callback) {
        this.paintView = paintView;
        this.callback = callback;
    }

    @SuppressLint("WrongThread")
    @Override
    public Bitmap doInBackground(Void... params) {
        int width = paintView.width;
        int height = paintView.height;
        // A zero view width or height falls back to the size of the view's bitmap.
        if (height == 0 || width == 0) {
            width = paintView.bitmap.getWidth();
            height = paintView.bitmap.getHeight();
        }

        Bitmap result = Bitmap.createBitmap(width, height, paintView.bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        // The background colour is painted first so every layer draws over it.
        canvas.drawColor(PayResultActivity.Utils.getColor(2131034148));
        for (DoodleLayer item : paintView.itemStack) {
            item.drawWithAlpha(canvas, -1);
        }
        Matrix m = new Matrix();
        // Rotation turns about the centre, so a 1080 by 1920 capture pivots at (540, 960).
        m.setRotate(paintView.rotation, width / 2.0F, height / 2.0F);
        try {
            // If the rotated copy runs out of memory, null is returned and the listener receives
            // null.
            return Bitmap.createBitmap(result, 0, 0, width, height, m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        color = paintView.getColor();
    }

    /** 取消 */
    @Override
    public void onCancelled() {
        super.onCancelled();

        if (color != null) {
            for (DoodleLayer item : paintView.itemStack) {
                item.setColor(this.color);
            }
        }
    }

    /** 完成 */
    @Override
    public void onPostExecute(Bitmap result) {
        // A missing listener skips delivery, but the colour is still restored.
        if (callback != null) callback.onBitmapReady(result);

        if (color != null) {
            for (DoodleLayer item : paintView.itemStack) {
                item.setColor(this.color);
            }
        }
    }
}
