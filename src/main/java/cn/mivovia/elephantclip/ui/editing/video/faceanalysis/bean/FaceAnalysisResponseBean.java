/*
 * Top-level face analysis response carrying a code, a message and the data payload.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean;

import java.io.Serializable;

public class FaceAnalysisResponseBean implements Serializable {

    public String code;
    public String msg;
    public FaceAnalysisListBean data;

}
