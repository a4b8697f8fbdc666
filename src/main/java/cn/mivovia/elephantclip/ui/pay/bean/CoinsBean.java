/*
 * Response wrapper whose data holds a list of products, each a CoinsData with id, name and price.
 */
package cn.mivovia.elephantclip.ui.pay.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

import java.io.Serializable;
import java.util.List;

public class CoinsBean extends BaseHttpResponseBean implements Serializable {

    public List<CoinsData> data;
}
