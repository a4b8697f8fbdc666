package app.editing.text;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

public class ExactSubtitleStore {

    public static ExactSubtitleStore instance = new ExactSubtitleStore();
    public List<ExactSubtitleContentBean> contents;

    /**
     * 返回 [start, end) 包含给定时间的字幕下标，没有则返回 -1
     */
    public int findIndexAt(int currentTime) {
        // Bounds come from PayResultActivity.Utils.size rather than contents.size(), so the loop runs
        // on the stored list as it stands; the first matching entry wins when intervals overlap.
        for (int index = 0; index < PayResultActivity.Utils.size(contents); ++index) {
            ExactSubtitleContentBean content = contents.get(index);
            // Entries with a null bound are skipped, and a time before start never matches, so
            // start is inclusive.
            if (content == null || content.end == null || content.start == null || currentTime < content.start) {
                continue;
            }
            if (currentTime < (content.end == null ? -1 : content.end)) {
                return index;
            }
        }
        return -1;
    }

    public void addContents(List<ExactSubtitleContentBean> contentBeans) {
        if (contents == null) {
            contents = new ArrayList<>();
        }
        // The list is passed to PayResultActivity.Utils.clear before appending; the new beans are added
        // after whatever that call leaves in it.
        PayResultActivity.Utils.clear(contents);
        contents.addAll(contentBeans);
    }
}
