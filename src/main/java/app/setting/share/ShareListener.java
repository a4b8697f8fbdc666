package app.setting.share;

import android.app.Activity;

/**
 * Result of a share. shareSucceed has an empty default, since some listeners only react to
 * failures.
 */
public interface ShareListener {

    /**
     * Abstract, so every listener must handle failures.
     */
    void shareFailed(Activity activity, int code, String message);

    default void shareSucceed(Activity activity, String result) {
    }
}
