/*
 * Runs DownloadTask against the update-package URL that the server from Phone.server() answers.
 * One test downloads into a fresh file asynchronously and compares its bytes with a second fetch
 * of the same URL. The other sets PAUSE before a direct start and checks that nothing was written
 * and no end was reported. Recorder collects the progress strings and the final outcome the task
 * reports.
 */
package com.calnolor.wheat.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.modules.common.download.api.DownLoadCallback;
import com.calnolor.wheat.download.api.DownLoadConstants$DownLoadStatus;
import com.calnolor.wheat.download.bean.DownloadInfo;
import cn.mivovia.elephantclip.http.APIStore;
import host.Phone;

/** The download library against the stand-in server's update package (reached by a redirect). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /**
     * A relative path, joined directly onto the base URL read from the APIStore.SERVER_PROPERTY
     * system property.
     */
    private static final String UPDATE = "rmmark-api/api/app/download?versionCode=7";

    @Test
    public void downloadsTheWholeFileReportingProgress() throws Exception {
        Phone.server();
        File file = File.createTempFile("update", ".apk");
        // Only the unique name is kept; the empty file is deleted so that no file exists at the
        // target when the download starts.
        file.delete();
        Recorder recorder = new Recorder();
        DownloadInfo info = new DownloadInfo();
        info.url = System.getProperty(APIStore.SERVER_PROPERTY) + UPDATE;
        info.file = file;
        // startAsync returns before the download ends, so the test polls the recorder's ended
        // flag.
        new DownloadTask(info, recorder).startAsync();

        assertTrue(Phone.waitUntil(() -> recorder.ended, 5000));
        assertEquals("complete", recorder.end);
        // The last progress report must read 100%.
        assertEquals("100%", recorder.percents.get(recorder.percents.size() - 1));
        // Fetching the same URL again gives the expected bytes to compare with the saved file.
        try (InputStream served = new URL(info.url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void pausedDownloadStopsWithoutAnEnd() throws Exception {
        Phone.server();
        File file = File.createTempFile("update", ".apk");
        Recorder recorder = new Recorder();
        DownloadInfo info = new DownloadInfo();
        info.url = System.getProperty(APIStore.SERVER_PROPERTY) + UPDATE;
        info.file = file;
        DownloadTask task = new DownloadTask(info, recorder);
        task.setDownLoadStatus(DownLoadConstants$DownLoadStatus.PAUSE);
        // Unlike startAsync, start is expected to return before the checks below run, with the
        // PAUSE status set beforehand already in effect.
        task.start();

        assertEquals(DownLoadConstants$DownLoadStatus.PAUSE, task.mFileInfo.downLoadStatus);
        // downloadLocation 0 means no bytes were written, and ended false means neither onComplete
        // nor onFail was called.
        assertTrue(task.mFileInfo.downloadLocation == 0 && !recorder.ended);
    }

    private static final class Recorder implements DownLoadCallback {
        final List<String> percents = new ArrayList<>();
        /**
         * volatile, because the test thread polls these fields while the task's callbacks set
         * them.
         */
        volatile boolean ended;
        volatile String end;

        @Override
        public void onProgress(long length, String percent) {
            percents.add(percent);
        }

        @Override
        public void onComplete() {
            end = "complete";
            ended = true;
        }

        @Override
        public void onFail() {
            end = "fail";
            ended = true;
        }
    }
}
