/*
 * Seeks the preview video to a subtitle's start time when that subtitle is picked in the list.
 */
package app.ui.video.edit.subtitle.action;

import app.ui.video.edit.subtitle.select.SelectionListener;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.ui.ExtractSubTitlePreviewActivity;

public class SubtitleSelectionHandler implements SelectionListener {

    public final ExtractSubTitlePreviewActivity activity;

    public SubtitleSelectionHandler(ExtractSubTitlePreviewActivity activity) {
        this.activity = activity;
    }

    // 定位到字幕
    @Override
    public void onItemSelected(SubtitleShowBean subtitle) {
        // Null selections are ignored. The start value goes straight to VideoView.seekTo, so it is
        // read as milliseconds.
        if (subtitle != null) {
            activity.videoView.seekTo(subtitle.start);
        }
    }

}
