/*
 * Receives a loaded watermark bitmap and shows it at a fixed 20dp height, with the width scaled to
 * keep the bitmap's aspect ratio.
 */
package app.watermark.dialog;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class WaterMarkImageTarget extends SimpleTarget {
    public final ImageView imageView;

    public WaterMarkImageTarget(WaterMarkDialog.WaterMarkAdapter adapter, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = PayResultActivity.Utils.dpToPx(20.0F);
        // Example: a 300x100 bitmap with a 60px target height gives a width of 300 * 60 / 100 =
        // 180px. Multiplying before dividing keeps the integer result accurate.
        params.width = width * params.height / height;
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
    }
}
