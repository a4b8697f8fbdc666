/*
 * Serializable data holder for one purchasable product, filled from the product-list JSON
 * response.
 */
package cn.mivovia.elephantclip.ui.user.bean;

import java.io.Serializable;

public class Product implements Serializable {
    public String id;
    public String appId;
    public int price;
    public String desc;
    public String productId;
    public String productName;
    public int duration;
    //更新时间
    public String updateTime;
}
