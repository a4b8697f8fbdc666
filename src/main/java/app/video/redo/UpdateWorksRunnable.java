package app.video.redo;

import app.event.EventMessage;

import cn.mivovia.elephantclip.ui.editing.video.redo.task.VideoRedoTask;

import h.a.a.c_2;

/**
 * The callback argument is not kept; running this only posts the "update_video_works" event.
 */
public class UpdateWorksRunnable implements Runnable {

    public UpdateWorksRunnable(VideoRedoTask.TaskCallback callback) {
    }

    @Override
    public void run() {
        c_2.b().f(new EventMessage("update_video_works"));
    }
}
