/*
 * Chooses the WeChat share target; only WEChAT_MOMENTS selects the timeline key.
 */
package cn.mivovia.elephantclip.ui.setting.bean;

public enum ShareType {
    WEChAT, WEChAT_MOMENTS
}
