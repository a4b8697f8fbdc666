/*
 * Runnable that, when run, posts an EventMessage carrying "update_video_works" on the default
 * EventBus.
 */
package app.video.redo;

import app.event.EventMessage;

import http.request.HttpCallback;

import org.greenrobot.eventbus.EventBus;

public class UpdateWorksRunnable implements Runnable {

    public UpdateWorksRunnable(HttpCallback callback) {
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new EventMessage("update_video_works"));
    }
}
