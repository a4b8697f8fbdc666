/*
 * Click handler for a face row's expand control. It flips the row bean's expanded flag and asks
 * the owning adapter to rebind that row, which then shows either four time periods or all of them.
 */
package app.face.ui;

import android.view.View;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;

public class ExpandClickListener implements View.OnClickListener {

    public final FaceAnalysisAdapter.FaceViewHolder holder;

    public final FaceAnalysisContentBean bean;

    public final int position;

    public ExpandClickListener(FaceAnalysisAdapter.FaceViewHolder holder,
                               FaceAnalysisContentBean bean, int position) {
        this.holder = holder;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The flag is kept on the data bean, so it survives view recycling.
        bean.isExpend = !bean.isExpend;
        holder.adapter.notifyItemChanged(position);
    }
}
