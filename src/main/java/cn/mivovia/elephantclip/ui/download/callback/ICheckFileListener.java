/*
 * Receives the outcome of a file check: success, or failure with a code.
 */
package cn.mivovia.elephantclip.ui.download.callback;

import net.melvovel.proxy.BaseCallback;

public interface ICheckFileListener extends BaseCallback {
    void onCheckFileFailed(String code);

    void onCheckFileSuccess();
}
