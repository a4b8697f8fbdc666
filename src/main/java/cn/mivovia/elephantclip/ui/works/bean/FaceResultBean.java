/*
 * Serializable result of a face analysis task: a list of face box entries paired with the EditTask
 * it belongs to.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;

import java.io.Serializable;
import java.util.List;

public class FaceResultBean implements Serializable {
    public List<FaceAnalysisContentBean> faceBoxes;
    public EditTask taskInput;
}
