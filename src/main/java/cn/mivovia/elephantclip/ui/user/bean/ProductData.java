/*
 * Response bean whose data list carries the Product entries returned by the VIP product request.
 */
package cn.mivovia.elephantclip.ui.user.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

import java.io.Serializable;
import java.util.List;

/**
 * VIP信息
 */
public class ProductData extends BaseHttpResponseBean implements Serializable {
    public List<Product> data;
}
