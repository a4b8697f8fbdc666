/*
 * Forwards a click on a view to the PenChoseView's listener with the clicked view's id and the
 * view itself; that listener must be set.
 */
package app.player.listener;

import android.view.View;

import cn.mivovia.elephantclip.ui.view.PenChoseView;

/** 画笔选择监听 */
public class PenChoseClickListener implements View.OnClickListener {

    public final PenChoseView view;

    public PenChoseClickListener(PenChoseView penChoseView) {
        view = penChoseView;
    }

    @Override
    public void onClick(View view) {
        this.view.listener.onItemClick(view.getId(), view);
    }
}
