/*
 * Payload of a face analysis result: project id, status, rate and the per-face list, with every
 * scalar kept as a String.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean;

import java.io.Serializable;
import java.util.List;

public class FaceAnalysisListBean implements Serializable {

    public String projectId;
    public String status;
    public String rate;
    public List<FaceAnalysisContentBean> facePreTimeList;
}
