/*
 * A bottom panel for picture editing that offers either a brush-size slider or a repair hint,
 * depending on the mode chosen with setType. The panel inflates its layout, gives the slider a
 * scaled thumb, and reports slider moves and the cancel and execute taps to one
 * IPictureEditViewListener. Each report carries the current mType, so the listener can tell which
 * mode produced it. setCallback must be called before setType with mode 0 or 2, and before the
 * user drags the slider, because those paths call the listener without a null check.
 */
package cn.mivovia.elephantclip.ui.editing.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.picture.callback.IPictureEditViewListener;

import com.alipay.sdk.app.PayResultActivity;

/**
 * Desc : 画笔尺寸修改view
 */
public class PictureEditView extends FrameLayout {

    private static final String TAG = "PictureEditView";

    public View mView;

    public LinearLayout mCancelLayout;

    public LinearLayout mExecuteLayout;

    public SeekBar mSizeSeekBar;

    public ImageView mPaintSizeIcon;

    public TextView mPaintTipText;

    public TextView mTitleText;

    /**
     * Mode last passed to setType and sent back with every listener call: 0 and 2 show the slider,
     * 1 shows the repair icon and tip.
     */
    public int mType;

    /**
     * Slider position applied at construction and again each time mode 0 or 2 is selected.
     */
    public int mDefaultProgress = 20;

    /**
     * Diameter sent to the listener when mode 0 or 2 is selected; it is a separate value from the
     * slider's progress scale.
     */
    public float mDefaultDiameter = 14.0F;

    public IPictureEditViewListener mCallback;

    public PictureEditView(Context context) {
        super(context);
        initView(context);
    }

    public PictureEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PictureEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // The layout is inflated without a parent, so layout params on its root element are not
        // applied; it is attached as a child by addView at the end of this method.
        mView = LayoutInflater.from(context).inflate(R.layout.view_picture_edit, null);

        mPaintSizeIcon = (ImageView) CommonUtil.findViewSafe(mView, R.id.size_icon);

        mCancelLayout = (LinearLayout) CommonUtil.findViewSafe(mView, R.id.picture_cancel);
        mExecuteLayout = (LinearLayout) CommonUtil.findViewSafe(mView, R.id.picture_execute);

        mSizeSeekBar = (SeekBar) CommonUtil.findViewSafe(mView,R.id.paint_seek_bar_size);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_btn_brush_size);
        // The thumb is scaled to seek_bar_size in both width and height, which makes it square.
        bitmap = CommonUtil.scaleBitmap(bitmap, PayResultActivity.Utils.getDimensionPixelSize(R.dimen.seek_bar_size),
                PayResultActivity.Utils.getDimensionPixelSize(R.dimen.seek_bar_size));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bitmap);
        // A bitmap with no density would be drawn at its raw pixel size, so the drawable is given
        // the display's density instead.
        if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
            bitmapDrawable.setTargetDensity(getResources().getDisplayMetrics());
        }
        mSizeSeekBar.setThumb(bitmapDrawable);
        // This runs before the listener is attached, so the jump from 0 to 20 reaches no callback.
        mSizeSeekBar.setProgress(mDefaultProgress);
        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.info(TAG, "onProgressChanged progress = " + progress);
                // The raw progress is forwarded as an int, unlike the float diameter that setType
                // sends; for example, dragging to 35 sends resetPainSize(mType, 35).
                mCallback.resetPainSize(mType, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Both buttons drop the tap when no callback is set, and otherwise report the current
        // mode.
        CommonUtil.setOnClickListener(mCancelLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "ClickUtil execute onClick");
                if (mCallback != null) {
                    mCallback.onCancel(mType);
                }
            }
        });
        CommonUtil.setOnClickListener(mExecuteLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "ClickUtil execute onClick");
                if (mCallback != null) {
                    mCallback.onExecute(mType);
                }
            }
        });

        mPaintTipText = (TextView)  CommonUtil.findViewSafe(mView, R.id.paint_tip_text);
        mTitleText = (TextView) CommonUtil.findViewSafe(mView, R.id.picture_edit_title);

        addView(mView);
    }

    public void setCallback(IPictureEditViewListener callback) {
        mCallback = callback;
    }

    public void setExecuteEnable(boolean executeEnable) {
        if (mExecuteLayout != null) {
            mExecuteLayout.setEnabled(executeEnable);
        }
    }

    public void setType(int type) {
        mType = type;

        // Everything is hidden first, so an unrecognised type leaves all three hidden and the
        // title unchanged.
        CommonUtil.setVisible(mSizeSeekBar, false);
        CommonUtil.setVisible(mPaintSizeIcon, false);
        CommonUtil.setVisible(mPaintTipText, false);

        switch (type) {
            case 0:
            case 2:
                // Needs mCallback to be set. For type 2, the listener first receives 14.0, then 20
                // from setProgress only if the slider was elsewhere, because SeekBar reports only
                // real changes.
                mCallback.resetPainSize(type, mDefaultDiameter);
                CommonUtil.setVisible(mSizeSeekBar, true);
                CommonUtil.setVisible(mPaintSizeIcon, false);
                CommonUtil.setVisible(mPaintTipText, false);
                mSizeSeekBar.setProgress(mDefaultProgress);
                mTitleText.setText(R.string.picture_edit_title);
                break;
            case 1:
                CommonUtil.setVisible(mSizeSeekBar, false);
                CommonUtil.setVisible(mPaintSizeIcon, true);
                CommonUtil.setVisible(mPaintTipText, true);
                mTitleText.setText(R.string.picture_repair_title);
                break;
            default:
                Logger.error(TAG, "error type!");
                break;
        }
    }

}
