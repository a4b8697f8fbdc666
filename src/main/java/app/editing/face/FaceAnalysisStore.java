/*
 * Keeps one process-wide face analysis list behind the static instance; addContent creates the
 * list on first use, then clears and refills that same list object on each call.
 */
package app.editing.face;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;

import java.util.ArrayList;
import java.util.List;

public class FaceAnalysisStore {
    public static FaceAnalysisStore instance = new FaceAnalysisStore();

    public List<FaceAnalysisContentBean> faces;

    /**
     * Replaces the stored faces with the given ones.
     */
    public void addContent(List<FaceAnalysisContentBean> contentBeans) {
        if (faces == null) {
            faces = new ArrayList<>();
        }
        faces.clear();
        faces.addAll(contentBeans);
    }
}
