/*
 * Opens the VIP center screen from the badge, but only for a user that LoginManager reports as
 * logged in.
 */
package app.ui.home;

import android.content.Intent;
import android.view.View;

import app.login.LoginManager;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.user.VipCenterActivity;

public class VipCenterClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public VipCenterClickListener(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(View v) {
        // When checkLogin reports no login, only a warning is logged and nothing is started.
        if (!LoginManager.LoginState.checkLogin(fragment.getContext())) {
            Logger.warn(fragment.getLogTag(), "user is not login");
            return;
        }
        Logger.info(fragment.getLogTag(), "go to VipCenterActivity");
        Intent intent = new Intent(fragment.getContext(), VipCenterActivity.class);
        fragment.startActivity(intent);
    }

}
