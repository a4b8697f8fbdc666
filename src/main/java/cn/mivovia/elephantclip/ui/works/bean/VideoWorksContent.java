/*
 * Serializable entry for one video work in a works page. It carries project, size, cover and
 * preview fields, up to three result parts (video, text and face analysis), and a boolean
 * selection flag for the delete state.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;

/**
 * @Info: 视频作品
 */
public class VideoWorksContent implements Serializable {

    public String projectId;
    public String rate;
    public String height;
    public String width;
    public String coverMap;
    public String updateTime;

    public long size;
    public String previewUrl;
    public String resourceName;
    public String resourceId;

    public VideoResultBean videoResult;
    public TextResultBean textResult;
    public FaceResultBean faceAnalysisResult;// 识别人脸

    public boolean isDeleteStatusSelected;
}
