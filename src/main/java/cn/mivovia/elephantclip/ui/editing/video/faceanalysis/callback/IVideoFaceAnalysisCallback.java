package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.callback;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;

import java.util.List;

public interface IVideoFaceAnalysisCallback extends IVideoEdittingCallback {

    /**
     * 人脸分析开始时回调
     *
     * @param progressTime 进度时间
     * @param id           任务id
     */
    void onVideoFaceAnalysisStart(int progressTime, String id);

    /**
     * 人脸分析中回调
     *
     * @param progressSize 进度大小
     */
    void onVideoFaceAnalysisProgress(int progressSize);

    /**
     * 人脸分析成功回调
     *
     * @param faceData 人脸分析数据
     * @param id       任务id
     */
    void onVideoFaceAnalysisSuccess(List<FaceAnalysisContentBean> faceData, String id);

    /**
     * 人脸分析失败回调
     */
    void onVideoFaceAnalysisFailed();

    /**
     * 未识别到人脸时回调
     */
    void onVideoFaceAnalysisUnidentified();
}
