/*
 * Dialog showing download progress as text like 42%...; initViews starts it at 0%.
 */
package app.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import app.base.BaseDialog;

import cn.mivovia.elephantclip.R;

public class DownloadProgressDialog extends BaseDialog {
    public TextView percentView;

    public DownloadProgressDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_download_file;
    }

    @Override
    public void initViews() {
        percentView = findViewById(R.id.detail_view);
        setPercent(0);
    }

    /**
     * Calls before initViews finds the view are dropped, not stored, so the dialog shows 0% until
     * the next call after the views exist.
     */
    public void setPercent(int percent) {
        if(percentView != null) {
            percentView.setText(percent + "%...");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
