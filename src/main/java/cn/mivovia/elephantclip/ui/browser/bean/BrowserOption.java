/*
 * Serializable holder for a page title and URL that BrowserActivity reads from intent extras.
 * builder() returns a Builder whose setters write into one instance and return the builder for
 * chaining, and build() hands back that instance.
 */
package cn.mivovia.elephantclip.ui.browser.bean;

import java.io.Serializable;

public class BrowserOption implements Serializable {

    public String title;
    public String url;

    public static class Builder {
        /**
         * build() returns this very object, so calling a setter after build() still changes the
         * option already returned.
         */
        public BrowserOption option = new BrowserOption();

        private Builder() {
        }

        public Builder title(String title) {
            option.title = title;
            return this;
        }

        public Builder url(String url) {
            option.url = url;
            return this;
        }

        public BrowserOption build() {
            return option;
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
