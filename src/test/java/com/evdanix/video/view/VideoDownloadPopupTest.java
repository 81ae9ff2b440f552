/*
 * Exercises the video player's download popup end to end under Robolectric. open starts
 * VideoPlayActivity through VideoUtils as the app does and waits for its lectures; openPopup taps
 * the player's download item. Each test then clicks popup rows and polls the DAO until files from
 * BackendStandIn arrive. The network type and the caching-on-mobile preference decide whether a
 * tap queues at once or first starts DialogActivity. A ContextImpl shadow adds a second storage so
 * the path choice can be checked. The downloaded helper inserts finished rows with files to drive
 * the offline cache screens and the check made on resume.
 */
package com.evdanix.video.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.video.DialogActivity;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.VideoPlayActivityTest;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.cache.NewHasCacheActivity;
import com.evdanix.video.cache.ShowCacheLectureActivity;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.LectureNotesManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.NewDownloadActivity;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.VideoUtils;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.Wait;
import com.torvofen.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Downloading lectures from the player's download popup, the storage choice and the offline cache,
 * against the backend stand-in: course 1 has the free lectures 1001 and 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadPopupTest {
    private Application app;
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity page;
    private DownloadVideoDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = new DownloadVideoDao(app);
        // Every test starts on wifi; the mobile test switches only after the player is open.
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    @Test
    public void downloadItem_queuesTheTappedLecture_whoseFileAndHandoutArrive() throws Exception {
        open(951);
        VideoDownloadPopup popup = openPopup();
        // Row 0 is lecture 1001 and row 1 is lecture 1002.
        popup.listView.performItemClick(null, 0, 0);
        Wait.until(() -> dao.isDownloaded(1001));
        // By default the file goes under the app's external files dir as
        // video/<course>/<lecture>.mp4.
        File file = new File(app.getExternalFilesDir(null), "video/1/1001.mp4");
        assertEquals(file.getPath(), dao.getFilePath(1001));
        assertArrayEquals(BackendStandIn.mediaBytes("v1001"), Files.readAllBytes(file.toPath()));
        // The handout is fetched separately and can finish after the video, so it gets its own
        // wait.
        Wait.until(() -> {
            LectureNotes notes = LectureNotesManager.getInstance().getLectureNotes(app, 1001);
            return notes != null && notes.isSave() && new File(notes.getSavePath()).length() > 0;
        });
        // the finished download reached the popup through the queue's listener
        assertEquals(View.INVISIBLE, popup.getContentView().findViewById(R.id.pop_down_num_tv).getVisibility());
        View row = popup.listView.getAdapter().getView(0, null, popup.listView);
        assertEquals("已缓存", ((TextView) row.findViewById(R.id.tv_show_downloadCacheState)).getText().toString());
    }

    @Test
    public void mobileData_asksFirst_andQueuesAfterYesOrWhenCachingOnMobileIsOn() throws Exception {
        open(952);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        SpUtils.put(app, "is_start_234cache", false);
        VideoDownloadPopup popup = openPopup();
        popup.listView.performItemClick(null, 0, 0);
        // On mobile with the setting off, the tap only starts DialogActivity. Nothing is queued
        // and no row is recorded yet.
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(0, DownloadService.getDownloadManager(app).getDownloadCount());
        assertFalse(dao.exists(1001));

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        // After the yes, the player goes through pause and resume before the download the test
        // then waits for.
        controller.pause().resume();
        Wait.until(() -> dao.isDownloaded(1001));

        SpUtils.put(app, "isgoonvideo", false);
        SpUtils.put(app, "is_start_234cache", true);
        // With caching on mobile on and isgoonvideo off, the next tap queues directly and starts
        // no activity.
        popup.listView.performItemClick(null, 1, 1);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        Wait.until(() -> dao.isDownloaded(1002));
    }

    @Test
    @Config(shadows = WithSdCard.class)
    public void choosePath_sendsTheNextDownloadsToTheSdCardOrThePhone() throws Exception {
        // Both the primary storage and the added sdcard dir are mounted. WithSdCard returns them
        // as the two external files dirs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WithSdCard.dir = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(WithSdCard.dir, Environment.MEDIA_MOUNTED);
        open(953);
        VideoDownloadPopup popup = openPopup();
        // Choosing the SD card sends 1001 to WithSdCard.dir under the same relative path
        // video/1/1001.mp4.
        choosePath(popup, R.id.tv_space_sd1);
        popup.listView.performItemClick(null, 0, 0);
        Wait.until(() -> dao.isDownloaded(1001));
        assertEquals(BackendStandIn.MEDIA_LENGTH, new File(WithSdCard.dir, "video/1/1001.mp4").length());

        // Choosing the phone again sends the next download back to the app's external files dir.
        choosePath(popup, R.id.tv_space_phone1);
        popup.listView.performItemClick(null, 1, 1);
        Wait.until(() -> dao.isDownloaded(1002));
        assertEquals(BackendStandIn.MEDIA_LENGTH, new File(app.getExternalFilesDir(null), "video/1/1002.mp4").length());
    }

    @Test
    public void offlineCache_listsTheCourseAndItsLectures_playsFromTheFile_andDownloadsMore() throws Exception {
        open(954);
        File file = new File(app.getExternalFilesDir(null), "video/1/1001.mp4");
        downloaded(1001, file, "true");
        // po_down_hcgl leads to the offline cache screen. start idles the main looper, checks the
        // started activity's class and builds it from that intent.
        openPopup().getContentView().findViewById(R.id.po_down_hcgl).performClick();
        NewCacheActivity cache = start(NewCacheActivity.class);
        ListView courses = cache.findViewById(R.id.lv_cache_course);
        // Only course 1 has rows, so the course list has one entry.
        assertEquals(1, courses.getAdapter().getCount());
        cache.findViewById(R.id.rl_downloading).performClick();
        // The downloading entry opens NewDownloadActivity.
        assertEquals(NewDownloadActivity.class.getName(), next().getComponent().getClassName());

        courses.performItemClick(null, 0, 0);
        NewHasCacheActivity lectures = start(NewHasCacheActivity.class);
        ListView list = lectures.findViewById(R.id.lv_cache_lecture);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent play = next();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // Playing from the cache passes the local file path in the cacheVideoPlayPath extra.
        assertEquals(file.getPath(), play.getStringExtra("cacheVideoPlayPath"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_lecture_handout).performClick();
        ShowCacheLectureActivity lecturePage = start(ShowCacheLectureActivity.class);
        WebView web = lecturePage.findViewById(R.id.cache_webview);
        // The handout page loads the lecture path recorded in the DAO row.
        assertEquals(dao.getAllVideos().get(0).getLecturePath(), Shadows.shadowOf(web).getLastLoadedUrl());
        // a page that fails gives way to the retry layout, which the bundled empty page loaded then leaves up
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        client.onReceivedError(web, -2, "net::ERR_FAILED", web.getUrl());
        client.onPageStarted(web, "file:///android_asset/empty_html.html", null);
        // After the error, the web view is gone and the retry layout is shown.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, lecturePage.findViewById(R.id.nonetwork_layout).getVisibility());

        lectures.findViewById(R.id.tv_download_more).performClick();
        VideoDownloadPopup more = (VideoDownloadPopup) Shadows.shadowOf(app).getLatestPopupWindow();
        more.listView.performItemClick(null, 1, 1);
        // Download more opens another popup. Once lecture 1002 is queued from it, the lecture list
        // grows to 2 without being reopened.
        Wait.until(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void resume_marksEachDownloadDoneOrMissingByWhetherItsFileExists() throws Exception {
        open(955);
        File gone = new File(app.getExternalFilesDir(null), "video/1/1001.mp4");
        File back = new File(app.getExternalFilesDir(null), "video/1/1002.mp4");
        // 1001 is recorded as "true" but its file is then deleted; 1002 is recorded as "1" while
        // its file stays. On resume the two states are expected to swap.
        downloaded(1001, gone, "true");
        downloaded(1002, back, "1");
        gone.delete();
        controller.pause().resume();
        Wait.until(() -> "1".equals(dao.getDownloadState(1001)) && "true".equals(dao.getDownloadState(1002)));
    }

    /** Two storages, the second a mounted SD card. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * Static so the test can set it before the activity is built; the shadow instance itself
         * is created by Robolectric.
         */
        static File dir;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Index 0 is the usual app dir and index 1 is the SD card dir.
            return new File[]{getExternalFilesDir(type), dir};
        }
    }

    // ---- helpers ----

    /** Opens course 1 as the app does and waits until its lectures are in. */
    private void open(int userId) {
        UserVideoInfo info = new UserVideoInfo();
        info.setUserId(userId);
        info.setCourseId(1);
        info.setDicCodeId(-1);
        info.setSkuId(1);
        info.setBroadCastAction("video" + app.getPackageName());
        info.setLoginOfDownload(true);
        info.setIsAllowDownload(true);
        info.setIsToListActivity(1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUtils.getInstance().openVideoPage(host, info, 0);
        // The player is built from the intent VideoUtils started, so it gets the same extras as in
        // the app.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        page = controller.get();
        // The lectures arrive from the backend off the main thread, so the helper polls until the
        // list fills.
        Wait.until(() -> page.lecturePlayManager.lectures.size() > 0);
    }

    /** Taps the player's download item. */
    private VideoDownloadPopup openPopup() {
        VideoPlayActivityTest.function(page, 1).performClick();
        // The popup that opens is read back as the latest popup window.
        VideoDownloadPopup popup = (VideoDownloadPopup) Shadows.shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void choosePath(VideoDownloadPopup popup, int storage) {
        popup.getContentView().findViewById(R.id.pop_down_choosepath_tv).performClick();
        // The storage choice appears in another popup, which is now the latest one.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(storage).performClick();
    }

    /** A downloaded course 1 lecture as the popup records it, with its file, in the given download state. */
    private void downloaded(int id, File file, String state) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The full media bytes are written so the file matches a finished download.
            out.write(BackendStandIn.mediaBytes("v" + id));
        }
        DownLoadVideo video = new DownLoadVideo();
        video.setDuiaId(id);
        video.setTitle("lecture " + id);
        video.setDiccodeId(-1);
        video.setCourseId(1);
        video.setDiccodeName("出纳实务入门");
        video.setFilePath(file.getPath());
        // The handout URL points at the backend's upload path for this lecture.
        video.setLecturePath(TestKJSApp.serverUrl() + "upload/handout" + id + ".pdf");
        video.setDownloadState(state);
        dao.insert(video);
    }

    private Intent next() {
        // Idles first so that activity starts posted by the clicks have run.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
