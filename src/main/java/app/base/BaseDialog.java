/*
 * Base for dialogs built from a layout the subclass supplies: onCreate sets the content from
 * getLayoutId and only then calls initViews, so view lookups in initViews find the inflated
 * layout.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.mivovia.elephantclip.R;

/**
 * @ClassName BaseDialog
 * @Description 自定义对话框基类
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.dialogstyle);
        // Dialogs made through this constructor cannot be cancelled with the back key; the themed
        // constructor below keeps the platform default.
        setCancelable(false);
    }

    /**
     * 设置布局并初始化view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // Must follow setContentView, because findViewById returns null before a layout is set.
        initViews();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 获取布局id
     */
    public abstract int getLayoutId();

    /**
     * 初始化view
     */
    public abstract void initViews();
}
