package app.ui.face.listener;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceTimePeriodBean;

/**
 * Callback for the face list: one call for a plain click on an item, another when its selection
 * toggles.
 */
public interface FaceItemListener {
    /**
     * 人脸列表item被点击了
     *
     * @param item 被点击的item
     */
    void onClickFaceListItem(FaceTimePeriodBean item);

    /**
     * item被选中了或反选
     *
     * @param item       对应的item
     * @param position   位置
     * @param isSelected 是否选中
     */
    void onItemFaceSelected(FaceTimePeriodBean item, int position, boolean isSelected);
}
