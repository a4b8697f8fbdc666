package cn.mivovia.elephantclip.http;

import java.io.Serializable;

/**
 * @ClassName BaseHttpResponseBean
 * @Description 服务器响应的公共字段
 *
 * The envelope is {"code": …, "msg": "…", "data": …}; subclasses add only data. Code "1" is
 * success. fastjson reads the number 1 into this String field as "1".
 */
public class BaseHttpResponseBean implements Serializable {

    /**
     * Kept as text: callers compare it with "1" or "401". It is null when the body has no "code".
     */
    public String code;

    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
