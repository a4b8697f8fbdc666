/*
 * Top-level progress poll reply: a code (zero is treated as failure by the poller), a message and
 * the data object.
 */
package cn.mivovia.elephantclip.ui.porter.bean;

import java.io.Serializable;

/**
 * 视频搬运进度返回json结果对应JavaBean
 *
 */
public class VideoPorterProgressResponseBean implements Serializable {

    public int code;
    public String msg;
    public VideoPorterProgressData data;

}
