/*
 * Serializable result of a text task: the EditTask input together with a list of
 * ExactSubtitleContentBean entries.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;

import java.io.Serializable;
import java.util.List;

public class TextResultBean implements Serializable {
    public EditTask taskInput;
    public List<ExactSubtitleContentBean> contents;
}
