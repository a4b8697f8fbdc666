package app.picture.redo.task;

import app.event.EventMessage;

import cn.mivovia.elephantclip.ui.editing.picture.redo.task.PictureRedoTask.Holder;

import h.a.a.c_2;

/**
 * Broadcasts "update_picture_works" through c_2 when run; the task argument is not kept.
 */
public class PictureRedoNotifier implements Runnable {
    public PictureRedoNotifier(Holder task) {
    }

    @Override
    public void run() {
        c_2.b().f(new EventMessage("update_picture_works"));
    }
}
