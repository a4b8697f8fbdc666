/*
 * Shows an error screen whose icon, title and text come from Intent extras. KEY_MODE picks a
 * preset: the network and 404 modes replace only the message with a string resource. MODE_NONE
 * takes the icon, title and text each from its own extra when present. Any other mode, or a
 * missing KEY_MODE, leaves the layout's defaults.
 */
package com.calnolor.wheat.wdui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.modules.common.ui.R;

public class UniversalErrorActivity extends Activity {

    public static final String KEY_MODE = "KEY_MODE";
    public static final int MODE_NONE = -1999;
    public static final int MODE_NET_ERROR = -1001;
    public static final int MODE_WEB_ERROR404 = -1404;

    /**
     * Read only in MODE_NONE: KEY_ICON as a drawable resource id, KEY_TITLE and KEY_TEXT as
     * strings.
     */
    public static final String KEY_ICON = "KEY_ICON";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_TEXT = "KEY_TEXT";

    public ImageView iconView;
    public TextView titleView;
    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_universal_error);

        iconView = (ImageView) findViewById(R.id.imgErrorIcon);
        titleView = (TextView) findViewById(R.id.txtErrorTitle);
        textView = (TextView) findViewById(R.id.txtErrorText);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(KEY_MODE)) {
                // getInt returns 0 when the extra has the wrong type, and 0 matches no case, so
                // the screen stays unchanged.
                int modeId = bundle.getInt(KEY_MODE);
                switch (modeId) {
                    case MODE_NET_ERROR:
                        // Preset modes set only the message; the icon and title stay as in the
                        // layout.
                        textView.setText(getText(R.string.error_activity_net_text));
                        break;
                    case MODE_WEB_ERROR404:
                        textView.setText(getText(R.string.error_activity_web404_text));
                        break;
                    case MODE_NONE:
                        // Each extra is checked on its own, so a caller can override only the
                        // title and keep the layout's icon and text.
                        if (bundle.containsKey(KEY_ICON)) {
                            int resId = bundle.getInt(KEY_ICON);
                            iconView.setImageResource(resId);
                        }
                        if (bundle.containsKey(KEY_TITLE)) {
                            titleView.setText(bundle.getString(KEY_TITLE));
                        }
                        if (bundle.containsKey(KEY_TEXT)) {
                            textView.setText(bundle.getString(KEY_TEXT));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
