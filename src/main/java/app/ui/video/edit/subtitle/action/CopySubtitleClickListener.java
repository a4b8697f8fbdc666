/*
 * Copies every recognized subtitle line to the clipboard. With no subtitle items it only shows a
 * toast. Otherwise it joins the texts, copies them and confirms with a toast. Setting
 * skipExitConfirm lets ExitClickListener close the screen without asking.
 */
package app.ui.video.edit.subtitle.action;

import android.content.ClipboardManager;
import android.view.View;

import app.util.CommonUtil;
import app.toast.ToastView;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.ui.ExtractSubTitlePreviewActivity;

import com.alipay.sdk.app.PayResultActivity;

import java.util.List;

public class CopySubtitleClickListener implements View.OnClickListener {
    public final ExtractSubTitlePreviewActivity activity;

    public CopySubtitleClickListener(ExtractSubTitlePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (PayResultActivity.Utils.isEmpty(activity.subtitleItems)) {
            ToastView.getInstance().showMessage(activity, "该视频暂未识别到字幕");
            return;
        }
        activity.skipExitConfirm = true;
        ((ClipboardManager) activity.getSystemService("clipboard")).setText(getFullSubTitle(activity.subtitleItems));
        ToastView.getInstance().showMessage(activity, "字幕已复制成功");
    }

    // 组装全部字幕
    protected String getFullSubTitle(List<SubtitleShowBean> subTitles) {
        // Joins the non-null items that have non-empty text, each followed by a newline. For
        // example, "a", "", "b" gives "a\nb\n". An empty list gives null, and a list whose texts
        // are all blank gives "".
        if (PayResultActivity.Utils.isEmpty(subTitles)) {
            return null;
        }
        StringBuilder finalString = new StringBuilder();
        for (SubtitleShowBean item : subTitles) {
            if (item != null && CommonUtil.isNotEmpty(item.text)) {
                finalString.append(item.text).append("\n");
            }
        }
        return finalString.toString();
    }
}
