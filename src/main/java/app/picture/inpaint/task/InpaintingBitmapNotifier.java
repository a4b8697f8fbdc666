/*
 * Runnable that passes a path and a bitmap to onSuccess of the callback reached through the
 * holder's outer task; whichever thread runs it is the thread the callback sees.
 */
package app.picture.inpaint.task;

import android.graphics.Bitmap;

import cn.mivovia.elephantclip.ui.editing.picture.inpainting.task.InpaintingPictureTask.Holder;

public class InpaintingBitmapNotifier implements Runnable {
    public final String path;
    public final Holder task;
    public final Bitmap bitmap;

    public InpaintingBitmapNotifier(Holder task, String path, Bitmap bitmap) {
        this.task = task;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.outer.callback.onSuccess(path, bitmap);
    }
}
