/*
 * Subtitle entry for display with selected and picked flags; the copy constructor takes start, end
 * and text and leaves both flags false.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean;

/**
 * 字幕展示Bean
 */
public class SubtitleShowBean extends ExactSubtitleContentBean{
    public boolean selected;
    public boolean picked;

    public SubtitleShowBean(){

    }

    public SubtitleShowBean(ExactSubtitleContentBean exactSubtitleContentBean){
        start = exactSubtitleContentBean.start;
        end = exactSubtitleContentBean.end;
        text = exactSubtitleContentBean.text;
    }
}
