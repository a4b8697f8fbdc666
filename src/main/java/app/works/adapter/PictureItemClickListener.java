/*
 * Forwards a tap on a picture row's select group to the same onItemEditIconClicked callback the
 * select icon uses, with the item and its bind-time position.
 */
package app.works.adapter;

import android.view.View;

import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;

public class PictureItemClickListener implements View.OnClickListener {
    public final PictureWorksAdapter adapter;
    public final PictureWorksContent content;
    public final int position;

    public PictureItemClickListener(PictureWorksAdapter adapter, PictureWorksContent content, int position) {
        this.adapter = adapter;
        this.content = content;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Checked on each click, not at construction, so a listener set later still receives it.
        if (adapter.listener != null) {
            adapter.listener.onItemEditIconClicked(content, position);
        }
    }
}
