package app.editing.face;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;

import java.util.List;

public class FaceAnalysisStore {
    /**
     * Shared store holding one face list for the whole process.
     */
    public static FaceAnalysisStore instance = new FaceAnalysisStore();

    public List<FaceAnalysisContentBean> faces;
}
