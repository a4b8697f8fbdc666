/*
 * Runnable carrying an inpainting task holder and a result string, which it hands as the message
 * to the callback reached through the holder's outer task.
 */
package app.picture.inpaint.task;

import cn.mivovia.elephantclip.ui.editing.picture.inpainting.task.InpaintingPictureTask.Holder;

public class InpaintingSuccessNotifier implements Runnable {

    public final Holder task;
    public final String result;

    public InpaintingSuccessNotifier(Holder task, String result) {
        this.task = task;
        this.result = result;
    }


    @Override
    public void run() {
        task.outer.callback.onFailed(result);
    }
}
