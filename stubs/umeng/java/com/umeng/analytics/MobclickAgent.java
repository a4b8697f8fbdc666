/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), an analytics
 * service. Written for this project: a no-op, so no page is collected or reported.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public static void setPageCollectionMode(PageMode mode) {
    }

    public enum PageMode {
        AUTO
    }
}
