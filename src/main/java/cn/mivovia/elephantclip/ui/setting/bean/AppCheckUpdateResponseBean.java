/*
 * Envelope of the version check reply; a code of 0 is treated as failure.
 */
package cn.mivovia.elephantclip.ui.setting.bean;

import java.io.Serializable;

public class AppCheckUpdateResponseBean implements Serializable {
    public int code;
    public String msg;
    public AppCheckUpdateData data;
}
