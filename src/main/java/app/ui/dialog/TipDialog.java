/*
 * Dialog showing one message chosen by string resource id; the id is kept in a field so setMessage
 * can be called before the view exists and is reapplied in onStart.
 */
package app.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import app.base.BaseDialog;

import cn.mivovia.elephantclip.R;

public class TipDialog extends BaseDialog {
    public int messageResId;

    public TextView messageView;

    public TipDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_tip_dialog;
    }

    @Override
    public void initViews() {
        messageView = findViewById(R.id.message_view);
    }

    public void setMessage(int messageResId) {
        // Zero means no message: it neither replaces a stored id nor clears the shown text.
        if(messageResId == 0) return;
        this.messageResId = messageResId;
        if(messageView == null) return;
        messageView.setText(messageResId);
    }

    @Override
    public void onStart() {
        super.onStart();
        setMessage(this.messageResId);
    }
}
