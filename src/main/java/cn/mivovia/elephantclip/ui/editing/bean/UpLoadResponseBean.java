/*
 * Serializable response body that pairs a status code and message with its file data.
 */
package cn.mivovia.elephantclip.ui.editing.bean;

import java.io.Serializable;

public class UpLoadResponseBean implements Serializable {

    public FileCodeData data;

    public String code;

    public String msg;
}
