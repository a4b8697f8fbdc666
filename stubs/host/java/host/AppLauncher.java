/*
 * The start command (written for this project): boots the app in Robolectric as a phone would and
 * shows what the screen shows. Run through Maven, see README "Start". Settings, as -D properties:
 *   launch.tab         home | works | mine: the bottom-bar tab to tap once Main is up (default home)
 *   launch.screenshot  where the PNG of the screen goes (default target/screen.png)
 *   launch.pictures    comma-separated picture files put into the phone's media store before the
 *                      app starts, so the picture picker lists them (default none)
 *   launch.videos      comma-separated MP4 files put into the media store, with the length and frame
 *                      size read from each file, so the video picker lists them (default none)
 *   launch.open        picture | video | porter: on Home, taps "pick picture", "pick video" or the link
 *                      porter once Main is up (after agreeing to the privacy terms, with storage
 *                      allowed), and shows the screen it opens instead of Main (default none)
 *   launch.clipboard   text put in the phone's clipboard before the app starts (e.g. a video
 *                      link, which Home's porter offers to paste); default none
 */
package host;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("server: " + Phone.server().baseUrl());
        for (String path : System.getProperty("launch.pictures", "").split(",")) {
            if (!path.trim().isEmpty()) {
                DeviceMedia.addPicture(new File(path.trim()));
            }
        }
        for (String path : System.getProperty("launch.videos", "").split(",")) {
            if (!path.trim().isEmpty()) {
                File video = new File(path.trim());
                stubserver.Media.VideoInfo info = stubserver.Media.probeMp4(video);
                DeviceMedia.addVideo(video, info == null ? 0 : info.durationMs, info == null ? 0 : info.width,
                        info == null ? 0 : info.height);
            }
        }
        String clip = System.getProperty("launch.clipboard");
        if (clip != null) {
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("launch.clipboard", clip));
        }
        SplashActivity splash = Phone.start(SplashActivity.class, null);
        show(splash);
        MainActivity main = Phone.follow(splash, MainActivity.class, 20000);
        int tab = Arrays.asList("home", "works", "mine").indexOf(System.getProperty("launch.tab", "home"));
        if (tab > 0) {
            ((ViewGroup) main.mBottomBar).getChildAt(tab).performClick();
        }
        Activity shown = main;
        int entry = Arrays.asList("picture", "video", "porter").indexOf(System.getProperty("launch.open", ""));
        if (entry >= 0) {
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowDialog.getLatestDialog().findViewById(cn.mivovia.elephantclip.R.id.privacy_agree).performClick();
            int[] rows = {cn.mivovia.elephantclip.R.id.ll_pick_picture, cn.mivovia.elephantclip.R.id.ll_pick_video,
                    cn.mivovia.elephantclip.R.id.ll_video_porter};
            Phone.tap(main.findViewById(rows[entry]));
            android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            shown = Phone.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        Phone.waitUntil(() -> false, 1500);
        show(shown);
        File png = new File(System.getProperty("launch.screenshot", "target/screen.png"));
        Phone.screenshot(shown, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Phone.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
        List<String> dialog = Phone.visibleTexts(ShadowDialog.getLatestDialog());
        if (!dialog.isEmpty()) {
            System.out.println("== dialog over it");
            for (String text : dialog) {
                System.out.println("   " + text);
            }
        }
    }
}
