package cn.mivovia.elephantclip.ui.pay.bean;

import java.io.Serializable;

/**
 * The signing fields of a WeChat pay order; all seven must be non-empty, and the whole
 * object is serialised back to JSON as the payment SDK's parameter.
 */
public class WeChatPayResponseData implements Serializable {

    /**
     * No field has an annotation, so the JSON keys are the field names as written.
     */
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;

}
