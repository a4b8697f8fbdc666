/*
 * Forwards a tap on a picture row's select icon to the adapter's onItemEditIconClicked callback,
 * with the item and the position captured when the row was bound.
 */
package app.works.adapter;

import android.view.View;

import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;

public class PictureEditClickListener implements View.OnClickListener {
    public final PictureWorksAdapter adapter;
    public final PictureWorksContent content;
    public final int position;

    public PictureEditClickListener(PictureWorksAdapter adapter, PictureWorksContent content, int position) {
        this.adapter = adapter;
        this.content = content;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while no listener is set.
        if (adapter.listener != null) {
            adapter.listener.onItemEditIconClicked(content, position);
        }
    }
}
