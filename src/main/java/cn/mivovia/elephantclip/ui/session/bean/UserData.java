package cn.mivovia.elephantclip.ui.session.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * @ClassName UserData
 * @Description 用户信息
 */
public class UserData implements Serializable {

    public String userId;

    public String userToken;

    public String userName;

    public String headImgUrl;

    /**
     * "1" is VIP.
     */
    public String vipType;

    /**
     * Shown as sent.
     */
    public String vipEndTime;

    /**
     * Shown through df: "0.##" gives at most two decimals and no trailing zeros, so 3.0 shows "3".
     */
    public double aiCoin;

    public int videoNum;

    public int picNum;

    /**
     * Formats aiCoin for display; not part of the JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public transient DecimalFormat df = new DecimalFormat("0.##");
}
