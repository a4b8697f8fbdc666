/*
 * Builds the color-picking overlay for the activity that owns the GetColorTask. It creates a
 * GetColorView, bounds it to the full size of bitmapGetColor, registers the activity for its
 * position changes, adds it over the video player and then dismisses the progress dialog.
 * bitmapGetColor must already be set when run is called, because its width and height are read
 * here.
 */
package app.ui.video.edit;

import android.view.ViewGroup;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditOldActivity;
import cn.mivovia.elephantclip.ui.editing.video.view.GetColorView;

import com.alipay.sdk.app.PayResultActivity;

public class ColorViewSetupTask implements Runnable {
    public final VideoEditOldActivity.GetColorTask owner;

    public ColorViewSetupTask(VideoEditOldActivity.GetColorTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VideoEditOldActivity.GetColorTask outer = this.owner;
        outer.activity.getColorView = new GetColorView(outer.activity);
        // Width and height both come from height_120, so the view is laid out as a square.
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(PayResultActivity.Utils.getDimensionPixelSize(R.dimen.height_120), PayResultActivity.Utils.getDimensionPixelSize(R.dimen.height_120));
        outer.activity.getColorView.setLayoutParams(layoutParams);
        int width = outer.activity.bitmapGetColor.getWidth();
        int height = outer.activity.bitmapGetColor.getHeight();
        GetColorView getColorView = outer.activity.getColorView;
        getColorView.left = 0;
        getColorView.top = 0;
        getColorView.width = width;
        getColorView.height = height;
        outer.activity.getColorView.setOnPosChangeListener(outer.activity);
        outer.activity.videoPlayer.getPlayerContainer().addView(outer.activity.getColorView);
        outer.activity.dismissProgressDialog();
    }
}
