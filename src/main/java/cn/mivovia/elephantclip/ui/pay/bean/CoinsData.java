/*
 * One product entry; price stays 0 when the response omits it.
 */
package cn.mivovia.elephantclip.ui.pay.bean;

import java.io.Serializable;

public class CoinsData implements Serializable {
    public String id;
    public String productName;
    public int price=0;
}
