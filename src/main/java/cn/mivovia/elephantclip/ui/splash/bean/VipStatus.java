/*
 * Top-level fastjson target for the VIP-switch response body.
 */
package cn.mivovia.elephantclip.ui.splash.bean;

import java.io.Serializable;

/**
 * VIP开关状态实体类.
 */

public class VipStatus implements Serializable {
    public VipStatusData data;
}
