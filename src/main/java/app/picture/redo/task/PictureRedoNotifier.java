package app.picture.redo.task;

import app.event.EventMessage;

import cn.mivovia.elephantclip.ui.editing.picture.redo.task.PictureRedoTask.Holder;

import org.greenrobot.eventbus.EventBus;

/**
 * Broadcasts "update_picture_works" through EventBus when run; the task argument is not kept.
 */
public class PictureRedoNotifier implements Runnable {
    public PictureRedoNotifier(Holder task) {
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new EventMessage("update_picture_works"));
    }
}
