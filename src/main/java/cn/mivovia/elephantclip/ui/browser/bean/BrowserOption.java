package cn.mivovia.elephantclip.ui.browser.bean;

import java.io.Serializable;

/**
 * Serializable so it can travel in the intent extras read by BrowserActivity.
 */
public class BrowserOption implements Serializable {

    public String title;
    public String url;

    public static class Builder {
        /**
         * The builder exposes no setters; fields are filled through option directly.
         */
        public BrowserOption option = new BrowserOption();

        private Builder() {
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
