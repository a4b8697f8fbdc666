/*
 * Demo screen that inflates activity_usage and attaches one listener object to each of its three
 * buttons, passing this activity to every listener's constructor.
 */
package com.calnolor.wheat.wdui.usage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import wheat.wdui.lib.core.R;
import net.melvovel.error.listener.OpenHomepageClickListener;
import net.melvovel.error.listener.ErrorPageClickListener;
import net.melvovel.error.listener.CustomErrorClickListener;

public class UsageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because before it findViewById finds no buttons and the
        // chained setOnClickListener calls would throw.
        setContentView(R.layout.activity_usage);
        ((Button) findViewById(R.id.btnUniversalError)).setOnClickListener(new ErrorPageClickListener(this));
        ((Button) findViewById(R.id.btnUniversalErrorDefine)).setOnClickListener(new CustomErrorClickListener(this));
        ((Button) findViewById(R.id.btnBrowser)).setOnClickListener(new OpenHomepageClickListener(this));
    }

}
