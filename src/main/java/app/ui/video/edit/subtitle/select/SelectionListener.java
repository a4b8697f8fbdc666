/*
 * Callback that SubtitleListAdapter calls with the tapped subtitle.
 */
package app.ui.video.edit.subtitle.select;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;

public interface SelectionListener {
    void onItemSelected(SubtitleShowBean subtitle);
}
