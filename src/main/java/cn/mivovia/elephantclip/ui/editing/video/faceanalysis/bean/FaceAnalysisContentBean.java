/*
 * Holds one detected face: its image, the time periods it appears in, and an isExpend flag.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean;

import java.io.Serializable;
import java.util.List;

public class FaceAnalysisContentBean implements Serializable {

    public String faceImage;
    public boolean isExpend;
    public List<FaceTimePeriodBean> timePeriods;
}
