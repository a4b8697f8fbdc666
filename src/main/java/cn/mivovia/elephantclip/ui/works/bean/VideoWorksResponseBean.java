/*
 * Response wrapper whose data is one page of video works.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

public class VideoWorksResponseBean extends BaseHttpResponseBean {
    public VideoWorksData data;
}
