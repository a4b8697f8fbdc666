package cn.mivovia.elephantclip.ui.session.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

import java.io.Serializable;

/**
 * @ClassName UserInfoBean
 * @Description 登录接口的响应: {code, msg, data: UserData}
 */
public class UserInfoBean extends BaseHttpResponseBean implements Serializable {

    /**
     * Null when the body carries no "data" object.
     */
    public UserData data;
}
