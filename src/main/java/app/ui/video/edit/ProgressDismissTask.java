/*
 * Ends a GetColorTask run without adding an overlay. It closes the progress dialog, calls
 * finishGetColor on the activity and shows the color_collect_fail string as a toast.
 */
package app.ui.video.edit;

import app.toast.ToastView;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditOldActivity;

public class ProgressDismissTask implements Runnable {
    public final VideoEditOldActivity.GetColorTask owner;

    public ProgressDismissTask(VideoEditOldActivity.GetColorTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VideoEditOldActivity.GetColorTask outer = this.owner;
        outer.activity.dismissProgressDialog();
        outer.activity.finishGetColor();
        ToastView.getInstance().showResMessage(outer.activity, R.string.color_collect_fail);
    }
}
