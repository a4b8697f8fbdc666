/*
 * Shows extracted subtitles beside the video so the user can preview them while it plays. initView
 * binds the views and click listeners and builds the adapter over subtitleItems. initData reads
 * the video path from the intent extras and refills subtitleItems from
 * ExactSubtitleStore.instance.contents, and onResume loads the video. As playback advances,
 * progressCallback asks the store which subtitle covers the position, then scrolls to that row and
 * highlights it. initData notifies subtitleAdapter, so it relies on initView having run first.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picture.dialog.PictureDialogBase;
import app.ui.video.edit.subtitle.action.CopySubtitleClickListener;
import app.ui.video.edit.subtitle.action.ExitClickListener;
import app.ui.video.edit.subtitle.action.SubtitleSelectionHandler;
import app.ui.video.edit.subtitle.adapter.SubtitleListAdapter;
import app.editing.text.ExactSubtitleStore;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;
import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;
import wheat.lang.text.util.FormatLog;

import java.util.ArrayList;
import java.util.List;

public class ExtractSubTitlePreviewActivity extends BaseActivity {

    public String videoPath;
    public VideoViewWithProgressBar videoView;
    public ImageView cancelButton;
    public ImageView confirmButton;
    public RecyclerView subtitleRecyclerView;
    public SubtitleListAdapter subtitleAdapter;

    // data
    public List<SubtitleShowBean> subtitleItems = new ArrayList<>();
    public PictureDialogBase exitDialog;
    /**
     * When true, a back press finishes the screen directly even while subtitles are listed.
     */
    public boolean skipExitConfirm;

    @Override
    public int getLayoutId() {

        return R.layout.activity_extract_subtitle_preview;
    }

    @Override
    public String getTag() {

        return ExtractSubTitlePreviewActivity.class.getSimpleName();
    }

    @Override
    public void initView() {

        super.initView();
        cancelButton = (ImageView) CommonUtil.findView(this, R.id.tv_preview_extract_subtitle_close);
        confirmButton = (ImageView) CommonUtil.findView(this, R.id.tv_preview_extract_subtitle_confirm);
        videoView = (VideoViewWithProgressBar) CommonUtil.findView(this, R.id.vwpb_preview_extract_subtitle_video);
        subtitleRecyclerView = (RecyclerView) CommonUtil.findView(this, R.id.recyclerview_preview_extract_subtitle_subtitles);

        // progressCallback is an instance field initializer, so it is already set by the time
        // initView runs.
        videoView.setPlayProgressCallback(progressCallback);

        View confirmView = confirmButton;
        CopySubtitleClickListener copyListener = new CopySubtitleClickListener(this);
        if (confirmView != null) {
            confirmView.setOnClickListener(copyListener);
        }
        View cancelView = cancelButton;
        ExitClickListener exitListener = new ExitClickListener(this);
        if (cancelView != null) {
            cancelView.setOnClickListener(exitListener);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        subtitleRecyclerView.setLayoutManager(layoutManager);
        subtitleAdapter = new SubtitleListAdapter(subtitleItems);
        // The selection handler is attached before the adapter is set on the RecyclerView.
        subtitleAdapter.listener = new SubtitleSelectionHandler(this);
        subtitleRecyclerView.setAdapter(subtitleAdapter);
    }

    @Override
    public void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the key is absent, videoPath stays null and onResume skips loading the video.
            if (bundle.containsKey("KEY_VIDEO_PATH")) {
                videoPath = (String) bundle.get("KEY_VIDEO_PATH");
            }
        }

        List<ExactSubtitleContentBean> subtitleContentBeanList = ExactSubtitleStore.instance.contents;
        // The list is cleared before the empty check, so items from an earlier call never remain.
        subtitleItems.clear();
        if (PayResultActivity.Utils.isEmpty(subtitleContentBeanList)) {
            return;
        }
        ArrayList<SubtitleShowBean> showList = new ArrayList<>();
        if (subtitleContentBeanList == null) {
            showList = null;
        } else {
            // Each content bean is wrapped in store order, so adapter positions match the indexes
            // that findIndexAt returns in progressCallback.
            for (int i = 0; i < PayResultActivity.Utils.size(subtitleContentBeanList); i++) {
                showList.add(new SubtitleShowBean(subtitleContentBeanList.get(i)));
            }
        }
        subtitleItems.addAll(showList);
        subtitleAdapter.notifyDataSetChanged();
    }


    @Override
    public void initViewModel() {

    }

    @Override
    public void onBackPressed() {

        // The confirmation dialog appears only when subtitles are listed and skipExitConfirm is
        // false. It is created once and reused, and its onCancel dismisses it and finishes the
        // activity.
        if (PayResultActivity.Utils.isNotEmpty(subtitleItems) && !skipExitConfirm) {
            if (exitDialog == null) {
                exitDialog = new PictureDialogBase(this) {
                    @Override
                    public void onCancel() {

                        this.dismiss();
                        // The qualified this is needed here because a bare this refers to the
                        // dialog.
                        ExtractSubTitlePreviewActivity.this.finish();
                    }
                };
            }
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The path is set on every resume, so the video is loaded again each time the screen
        // returns to the foreground.
        if (CommonUtil.isNotEmpty(videoPath)) {
            Logger.info(getTag(), videoPath);
            videoView.setVideoPath(videoPath);
        }
    }

    public VideoViewWithProgressBar.PlayProgressCallback progressCallback = new VideoViewWithProgressBar.PlayProgressCallback() {
        @Override
        public void videoProgressCallback(int progress) {

            // Progress can arrive before the list views are ready; such updates are dropped.
            if (subtitleRecyclerView == null || subtitleAdapter == null) {
                return;
            }
            FormatLog.log("videoProgressCallback, progress = ", progress, getTag());
            // A negative index means no subtitle covers the current position, for example a gap
            // between two subtitles.
            int relevantSubtitleIndex = ExactSubtitleStore.instance.findIndexAt(progress);
            if (relevantSubtitleIndex >= 0) { // in range
                subtitleRecyclerView.smoothScrollToPosition(relevantSubtitleIndex);
                subtitleAdapter.setSelectedIndex(relevantSubtitleIndex);
            } else {
                // clear the selection of every subtitle
                SubtitleListAdapter adapter = subtitleAdapter;
                // Every item's selected flag is cleared and selectedIndex is set to -1, so the
                // next in-range position selects a row afresh.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    adapter.items.get(i).selected = false;
                }
                adapter.notifyDataSetChanged();
                adapter.selectedIndex = -1;
            }
        }
    };
}
