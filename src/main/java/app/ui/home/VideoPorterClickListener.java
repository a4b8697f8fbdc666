/*
 * Opens VideoPorterActivity from its entry row, with no permission or login check before it.
 */
package app.ui.home;

import android.content.Intent;
import android.view.View;

import app.util.Logger;

import cn.mivovia.elephantclip.ui.porter.VideoPorterActivity;

public class VideoPorterClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public VideoPorterClickListener(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(View v) {
        // Logs under the fragment's tag from getTag(), not its getLogTag value, then starts the
        // activity from the fragment.
        Logger.info(fragment.getTag(), "go to video porter activity");
        Intent intent = new Intent(fragment.getActivity(), VideoPorterActivity.class);
        fragment.startActivity(intent);
    }
}
