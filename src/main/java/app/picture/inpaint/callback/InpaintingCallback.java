/*
 * Receives an inpainting outcome: a string and a bitmap on success, or a string on failure.
 */
package app.picture.inpaint.callback;

import android.graphics.Bitmap;

public interface InpaintingCallback {

    void onSuccess(String str, Bitmap bitmap);

    void onFailed(String str);
}
