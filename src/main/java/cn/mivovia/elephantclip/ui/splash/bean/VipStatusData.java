/*
 * Holds the raw switch string that QueryVipStatusTask compares with "on".
 */
package cn.mivovia.elephantclip.ui.splash.bean;

import java.io.Serializable;

/**
 * VIP开关状态Data实体类.
 */

public class VipStatusData implements Serializable {
    public String value;
}
