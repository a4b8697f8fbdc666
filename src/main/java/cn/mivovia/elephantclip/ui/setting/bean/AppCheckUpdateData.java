/*
 * Holds the update offer from the version check; the task compares its versionCode with the
 * installed build.
 */
package cn.mivovia.elephantclip.ui.setting.bean;

import java.io.Serializable;

public class AppCheckUpdateData implements Serializable {
    public int versionCode;
    public String versionName;
    public String desc;
    public String apkDownloadUrl;
    public boolean mustUpdate;
}
