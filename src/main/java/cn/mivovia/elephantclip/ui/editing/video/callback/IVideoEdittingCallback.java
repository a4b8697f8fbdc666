/*
 * Contract for a callback that hands out the SubtitleEntry used as video edit data.
 */
package cn.mivovia.elephantclip.ui.editing.video.callback;

import app.ui.video.edit.subtitle.model.SubtitleEntry;

import net.melvovel.proxy.BaseCallback;

public interface IVideoEdittingCallback extends BaseCallback {
    SubtitleEntry getVideoEditData();
}
