/*
 * Callbacks by which the subtitle list reports taps: onItemClick for a whole row, onItemSelected
 * with the requested new pick state.
 */
package app.subtitle.callback;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;

public interface SubtitleListener {

  /**
   * @desc: 点击选择字幕时的处理
   * @param: [show, index, isCheck]
   */
  void onItemSelected(SubtitleShowBean show, int index, boolean isCheck);

  /**
   * @desc: 点击整个条目时的处理
   */
  void onItemClick(ExactSubtitleContentBean bean, int index);
}
