/*
 * Callback for a delete request. Success reports the int tab key for the deletion, and failure
 * carries no data.
 */
package cn.mivovia.elephantclip.ui.works.callback;

import net.melvovel.proxy.BaseCallback;

public interface IDeleteWorksListener extends BaseCallback {
    void onDeleteWorksSuccess(int tabItemKey);
    void onDeleteWorksFailed();
}
