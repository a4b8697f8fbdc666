/*
 * Runnable that reports an inpainting failure, with a null message, to the callback reached
 * through the holder's outer task.
 */
package app.picture.inpaint.task;

import cn.mivovia.elephantclip.ui.editing.picture.inpainting.task.InpaintingPictureTask.Holder;

public class InpaintingFailedNotifier implements Runnable {

    public final Holder task;

    public InpaintingFailedNotifier(Holder task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.outer.callback.onFailed(null);
    }
}
