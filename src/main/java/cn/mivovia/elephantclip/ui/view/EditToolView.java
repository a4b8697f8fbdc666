/*
 * Shows one editing tool at a time as an icon, a title and a subtitle, with cancel, confirm and
 * next buttons, and walks the caller through a sequence of tool types. setTypeList stores the
 * sequence and shows its first entry. Next advances typeIndex when ToolCallback.canNext agrees,
 * and updateTool shows only one of next or confirm, keeping confirm for the last entry. Confirm,
 * which is gated by canExecute, and cancel both hide the whole view, report currentType to the
 * callback, and then clear typeList, typeIndex and currentType. The callback should be set before
 * the buttons are used, since confirm and next do nothing without it.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;
import cn.mivovia.elephantclip.R;

/**
 * 编辑工具页面
 *
 */
public class EditToolView extends LinearLayout {

    //game
    //caption
    //sound
    //clip
    private static final int EDIT_CLIP = 996;
    /**
     * These are the tool type codes updateTool recognises. Any other value only logs an error.
     */
    private static final int EDIT_VOICE = 997;
    private static final int EDIT_SUBTITLE = 998;
    private static final int EDIT_ATMOSPHERE = 999;

    public int currentType;

    /**
     * The ordered tool sequence and the position of the entry being shown. Null and -1 mean there
     * is no sequence, in which case only confirm is shown.
     */
    public int[] typeList;
    public int typeIndex;

    public ToolCallback callback;

    public RelativeLayout rootLayout;
    public LinearLayout toolContainer;
    public ImageView iconView;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView cancelButton;
    public ImageView confirmButton;
    public TextView nextButton;

    /**
     * Returns to the no-sequence state. It runs at construction and after every confirm or cancel,
     * so a new setTypeList is needed for the next run.
     */
    public final void resetState() {
        typeList = null;
        typeIndex = -1;
        currentType = -1;
    }

    public interface ToolCallback {
        /**检查编辑的工具是否可用*/
        boolean canExecute(int type);

        /**检查切换工具的状态*/
        boolean canNext(int lastType, int nextType);

        /**点击切换工具*/
        void onClickNext(int lastType, int nextType);

        /**点击对应的工具*/
        void onClickTool(int type);

        /**确定使用该工具*/
        void onExecuteTool(int type);

        /**取消此工具*/
        void onCancelTool(int type);
    }

    /**控制View组件的状态*/
    public void setContainerVisible(boolean show) {
        if (show) {
            if (toolContainer != null) {
                toolContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolContainer != null) {
                toolContainer.setVisibility(View.GONE);
            }
        }
    }

    public EditToolView(Context context) {
        super(context);
        initViews(context);
    }

    public EditToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EditToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**初始化组件*/
    public final void initViews(Context context) {
        resetState();
        // The layout is inflated without a parent and then added as this view's only child, so
        // every lookup below searches this inflated tree.
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.edit_tool_view, null);
        toolContainer = (LinearLayout) CommonUtil.findViewSafe(rootLayout, R.id.edit_tool_container);
        iconView = (ImageView) CommonUtil.findViewSafe(rootLayout, R.id.edit_tool_icon);
        cancelButton = (ImageView) CommonUtil.findViewSafe(rootLayout, R.id.video_edit_tool_quit);
        confirmButton = (ImageView) CommonUtil.findViewSafe(rootLayout, R.id.video_edit_tool_confirm);
        nextButton = (TextView) CommonUtil.findViewSafe(rootLayout, R.id.video_edit_next);
        CommonUtil.setOnClickListener(toolContainer, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Tapping the container reports the shown type without changing any state.
                    callback.onClickTool(currentType);
                }
            }
        });
        CommonUtil.setOnClickListener(cancelButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTool();
            }
        });
        CommonUtil.setOnClickListener(confirmButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, confirm does nothing. With one, canExecute must approve
                // currentType first.
                boolean canExecute = callback != null && callback.canExecute(currentType);
                if (canExecute) {
                    setVisibility(GONE);
                    if (callback != null) {
                        // currentType is reported before resetState clears it.
                        callback.onExecuteTool(currentType);
                    }
                    resetState();
                }
            }
        });
        CommonUtil.setOnClickListener(nextButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is shown only while typeIndex < typeList.length - 1 (see updateTool), so
                // both the current entry and the following one exist when it is clicked.
                boolean canNext = callback != null && callback.canNext(typeList[typeIndex], typeList[typeIndex + 1]);
                if (canNext) {
                    if (typeIndex < typeList.length-1 && typeIndex >= 0) {
                        setType(typeList[++typeIndex]);
                    } else {
                        Logger.error("EditToolView","position error !");
                    }
                    if (callback != null) {
                        // Reports the previous and the new types. For example, with typeList {996,
                        // 997}, one click moves typeIndex to 1, shows 997, reports (996, 997), and
                        // swaps next for confirm.
                        callback.onClickNext(typeList[typeIndex - 1], currentType);
                    }
                }
            }
        });
        titleText = (TextView) CommonUtil.findViewSafe(rootLayout, R.id.edit_tool_title);
        subtitleText = (TextView) CommonUtil.findViewSafe(rootLayout, R.id.edit_tool_subtitle);
        addView(rootLayout);
    }

    /**
     * 取消当前工具并重置状态
     */
    public void cancelTool() {
        // Cancel hides the view and resets the state even when no callback is set.
        setVisibility(GONE);
        if (callback != null) {
            callback.onCancelTool(currentType);
        }
        resetState();
    }

    /**
     * 更新当前使用的工具
     * @param type
     */
    public void updateTool(int type, boolean show) {
        // currentType is stored even for an unknown type, and in that case the previous icon and
        // texts stay on screen.
        currentType = type;
        switch (type) {
            case EDIT_CLIP:
                // 当前工具裁剪
                iconView.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.edit_icon_clip));
                // 工具名称
                titleText.setText(R.string.edit_cut);
                // 工具描述
                subtitleText.setText(R.string.edit_cut_text);
                break;
            case EDIT_VOICE:
                iconView.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.edit_icon_sound));
                titleText.setText(R.string.edit_sound);
                subtitleText.setText(R.string.edit_sound_text);
                break;
            // Atmosphere shares the sound icon and title and differs only in its subtitle.
            case EDIT_ATMOSPHERE:
                iconView.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.edit_icon_sound));
                titleText.setText(R.string.edit_sound);
                subtitleText.setText(R.string.edit_atmosphere);
                break;
            case EDIT_SUBTITLE:
                iconView.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.edit_icon_game));
                titleText.setText(R.string.edit_game);
                subtitleText.setText(R.string.edit_sound_text);
                break;
            default:
                Logger.error("EditToolView","error type!");
                break;
        }
        if (show) {
            if (toolContainer != null) {
                toolContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolContainer != null) {
                toolContainer.setVisibility(View.GONE);
            }
        }

        // 没有其他工具了，允许并展示 执行按钮
        boolean equal = typeList == null || typeList.length == 0;
        // With no sequence there is nothing to advance to, so only confirm appears.
        if (equal) {
            nextButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            return;
        }
        // 切换按钮和执行按钮 只能存在一个
        if (typeIndex < typeList.length - 1) {
            // Any entry before the last offers next. For example, in a 3-entry list, indexes 0 and
            // 1 show next and index 2 shows confirm.
            nextButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**设置回调方法*/
    public void setCallback(ToolCallback callback) {
        this.callback = callback;
    }

    /**设置当前操作的数组列表*/
    public void setTypeList(int[] array) {
        // Null or empty input is logged and ignored, and the current sequence and tool stay as
        // they were.
        boolean equal = array == null || array.length == 0;
        if(equal){
            Logger.error("EditToolView","error type array!");
            return;
        }
        typeList = array;
        typeIndex = 0;
        setType(array[0]);
    }

    /**设置并展示当前的工具*/
    public void setType(int type) {
        // Always shows the container. The choice between next and confirm depends on the current
        // typeList and typeIndex.
        updateTool(type, true);
    }

    /**获取当前操作*/
    public int getCurrentType() {
        return currentType;
    }
}
