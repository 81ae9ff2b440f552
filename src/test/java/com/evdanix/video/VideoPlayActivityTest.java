/*
 * Robolectric tests that drive VideoPlayActivity from start to finish. start() has
 * VideoUtils.openVideoPage launch the page from a bare host activity, then builds the page from
 * the intent that host recorded, and open() waits until lectures are loaded and the player is
 * playing. The tests read the page's fields directly (lecturePlayManager, videoView, runoffPopup)
 * and check stored state through UploadDao, SpUtils and the test server's replies. Tests that swap
 * the static DuiaApiClient.apiService or ruhangService put the live one back in finally, because a
 * swapped service would otherwise carry into every later test.
 */
package com.evdanix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.video.base.BaseChapterPage;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.LectureNotesManager;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.SQLiteHelperOrm;
import com.evdanix.video.network.DuiaApiClient;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.UploadServiceManager;
import com.evdanix.video.utils.VideoUtils;
import com.evdanix.video.view.ComplainDialog;
import com.evdanix.video.view.VideoDownloadPopup;
import com.github.barteksc.pdfviewer.PDFView;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.Wait;
import com.torvofen.app.activity.me.PayWebActivty_;
import com.torvofen.app.activity.user.LoginActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The video page's jobs, started as the app starts them (VideoUtils.openVideoPage) and run against
 * the backend stand-in: course 1 has lectures 1001 and 1002 (free) and 1003 (VIP only). Each test
 * uses its own user id, since the stand-in keeps one store for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private Application app;
    /**
     * Replaced by every start(). After a reopen, controller and page refer to the newest page; an
     * earlier page ends only where a test destroys it through controller first.
     */
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts on Wi-Fi. The mobile-data test needs that starting point so the later
        // switch counts as a change.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void openCourse_playsItsFirstLectureFromTheServer_orOpensTheStudyList() {
        // Course 1 lists three lectures, and without a study record the page starts on the first,
        // 1001.
        open(901, false, 1);
        assertEquals(3, page.lecturePlayManager.lectures.size());
        assertEquals("1001", page.videoId);
        assertEquals("出纳的工作内容", ((TextView) page.findViewById(R.id.player_title)).getText().toString());
        Wait.until(() -> page.videoView.isPlaying());

        UserVideoInfo info = user(901, false, 1);
        // isToListActivity 0 sends openVideoPage to StudyActivity instead of the player. user()
        // sets 1, which every other test relies on to reach the player.
        info.setIsToListActivity(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUtils.getInstance().openVideoPage(host, info, 0);
        assertEquals(StudyActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reopenCourse_resumesTheLastLectureWhereItWasLeft() {
        open(902, false, 1);
        // Index 1 is lecture 1002. The main looper is then idled 60 s so that the player's
        // position is recorded before the page is destroyed.
        page.lecturePlayManager.playOtherVideo(1);
        Wait.until(() -> page.videoView.isPlaying());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        controller.pause().stop().destroy();

        open(902, false, 1);
        assertEquals("1002", page.videoId);
        Wait.until(() -> page.videoView.isPlaying());
        // At least 50000 ms of the 60 s played must have been kept as the resume point.
        assertTrue(page.videoView.getCurrentPosition() >= 50000);

        // left again before the player's first position report: the saved position stays
        controller.pause().stop().destroy();
        open(902, false, 1);
        // The page is reopened at once, before any new position report, and must still start from
        // the stored position, not from 0.
        assertTrue(page.videoView.getCurrentPosition() >= 50000);
    }

    @Test
    public void reopenWithinADay_takesThePagesAndTheStripFromTheCachedConfig() {
        openAndLeaveOnceTheConfigIsKept(913);

        open(913, false, 1);
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager);
        // The expected order of the pages in the pager: lecture list, handout, answer page.
        BaseChapterPage[] pages = {page.lecturePlayManager, page.chapterPlayManager, page.webPlayManager};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i);
            // The current item's page view is a child of the pager, which proves each page object
            // is the one actually shown for its tab.
            assertEquals(pager, pages[i].getView().getParent());
        }
        // Strip entry 1 opens the download popup.
        function(1).performClick();
        assertTrue(Shadows.shadowOf(app).getLatestPopupWindow() instanceof VideoDownloadPopup);
    }

    @Test
    public void openedOfflineFromTheCachedConfig_playTappedOnceOnline_keepsOnePagePerTab() {
        openAndLeaveOnceTheConfigIsKept(914);

        // a course never opened before, offline: no lecture yet, the pages come from the cached config
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This uses start, not open, because offline no lecture can load and open would wait
        // forever. Course 4 has never been opened by this user.
        start(914, false, 4);
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView navigator = (RecyclerView) page.findViewById(R.id.rc_contentNavigator);
        // The current layout manager is kept so the wait below can tell when the navigator has
        // been rebuilt from the freshly fetched config.
        RecyclerView.LayoutManager cached = navigator.getLayoutManager();

        // back online, play fetches the lectures and the config again
        network(ConnectivityManager.TYPE_WIFI);
        page.findViewById(R.id.player_play).performClick();
        Wait.until(() -> navigator.getLayoutManager() != cached && page.lecturePlayManager.lectures.size() > 0);
        // Rebuilding must not add a second set of pages: there is still one page per tab.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(pager, page.webPlayManager.getView().getParent());
    }

    @Test
    public void lastRecordOfALectureNoLongerStored_opensTheCourseAtItsFirstLecture() {
        open(915, false, 1);
        controller.pause().stop().destroy();
        // The record names lecture 1099, which is not in course 1, and is stamped a minute in the
        // future so that it is the newest record when the course reopens.
        UploadBean gone = new UploadBean();
        gone.setUserId(915);
        gone.setCourseId(1);
        gone.setLectureId(1099);
        gone.setProgress("50");
        gone.setUpdateTime(System.currentTimeMillis() + 60000);
        UploadDao.getInstance().save(app, gone);
        open(915, false, 1);
        assertEquals("1001", page.videoId);
    }

    @Test
    public void watchingALectureAgain_addsToItsWatchedTime() {
        open(916, false, 1);
        // Thirty seconds are played and then pausing saves them.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        controller.pause();
        long first = watched(916);
        controller.resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        long second = watched(916);
        // Ten more seconds must add to the time rather than replace it. The upper bound of first
        // plus 20 allows for slack, so 30 then 41 passes but 30 then 10 fails.
        assertTrue(first + " then " + second, first > 0 && second > first && second < first + 20);
        open(916, false, 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.pause();
        long third = watched(916);
        // After a reopen, the new seconds are added to the stored total instead of starting a
        // fresh count.
        assertTrue(second + " then " + third, third > second && third < second + 20);
    }

    @Test
    public void lectures_switchFromTheListsPlayAFileAndGoOnAtTheEnd() throws Exception {
        open(903, false, 1);
        ListView list = (ListView) page.lecturePlayManager.getView().findViewById(R.id.lv_video);
        // Position 1 of the lecture list is lecture 1002.
        list.performItemClick(null, 1, 1);
        assertEquals("1002", page.videoId);
        Wait.until(() -> page.videoView.isPlaying());

        // the definitions the player offers, picked from the player's bar
        assertEquals("高清", ((TextView) page.findViewById(R.id.player_definition)).getText().toString());
        page.findViewById(R.id.player_definition).performClick();
        // The popup's list holds the definitions the player offers for this lecture.
        ListView rates = (ListView) Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        assertEquals(2, rates.getAdapter().getCount());

        // a downloaded lecture plays from its file
        File file = new File(app.getFilesDir(), "1001.mp4");
        // An empty file is enough here: the page only needs the path to exist.
        new FileOutputStream(file).close();
        DownLoadVideo video = new DownLoadVideo();
        video.setDuiaId(1001);
        // downloadState is stored as the text "true", not as a boolean.
        video.setDownloadState("true");
        video.setFilePath(file.getPath());
        page.downloadVideoDao.insert(video);
        // Position 0 of the full-screen list is lecture 1001. Because a finished download is
        // recorded for it, the page plays localPlayPath instead of streaming.
        page.fullscreenListView.performItemClick(null, 0, 0);
        assertEquals("1001", page.videoId);
        assertEquals(file.getPath(), page.localPlayPath);
        Wait.until(() -> page.videoView.isPlaying());

        // the end of a lecture starts the next one
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals("1002", page.videoId);
        Wait.until(() -> page.videoView.isPlaying());
    }

    @Test
    public void vipLecture_asksToSignInOrToJoin_andPlaysForMembers() {
        open(904, false, 1);
        // User id 0 counts as signed out. The VIP lecture at index 2 then opens LoginActivity_ and
        // leaves 1001 playing.
        page.lecturePlayManager.setUserInfo(user(0, false, 1));
        page.lecturePlayManager.playOtherVideo(2);
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1001", page.videoId);

        page.lecturePlayManager.setUserInfo(user(904, false, 1));
        page.lecturePlayManager.playOtherVideo(2);
        // A signed-in non-member gets the popup, and playback stops underneath it.
        assertTrue(page.runoffPopup.isShowing());
        assertFalse(page.videoView.isPlaying());
        // The popup's go-on button leads to the VIP page.
        page.runoffPopup.getContentView().findViewById(R.id.tv_goon).performClick();
        Intent vip = nextStarted();
        assertEquals(PayWebActivty_.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getStringExtra("url").contains("vip_open.html"));

        // A VIP user plays lecture 1003 directly.
        page.lecturePlayManager.setUserInfo(user(904, true, 1));
        page.lecturePlayManager.playOtherVideo(2);
        assertEquals("1003", page.videoId);
    }

    @Test
    public void handout_isDownloadedOnceKeptAndShown() {
        open(905, false, 1);
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page index 1, set just above, is the handout page.
        View handout = page.chapterPlayManager.getView();
        PDFView pdf = (PDFView) handout.findViewById(R.id.pdfView);
        // the page count the handout page's load listener logs
        Wait.until(() -> ShadowLog.getLogsForTag("loadComplete").stream().anyMatch(log -> log.msg.equals("nbPages:1")));
        LectureNotes notes = LectureNotesManager.getInstance().getNotes(app, 1001);
        // After the first display, the handout is marked cached, with a non-empty file at its
        // cache path.
        assertTrue(notes.isCache());
        assertTrue(new File(notes.getCachPath()).length() > 0);

        // shown again from the kept file, without a new download
        page.chapterPlayManager.setLectureIndex(0);
        assertEquals(View.GONE, handout.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, pdf.getVisibility());
    }

    @Test
    public void answerPage_showsTheNavigatorsUrlWithTheLecture_andOpensLinks() {
        open(906, false, 1);
        WebView web = page.webPlayManager.webView;
        // The answer page's URL; the current lecture is added as ?lectureId=.
        String url = TestKJSApp.serverUrl() + "h5/answer_question.html";
        String question = "出纳每天下班前必须做哪些工作？";
        assertEquals(url + "?lectureId=1001", Shadows.shadowOf(web).getLastLoadedUrl());
        // served returns the body the test server gives for that URL. Only lecture 1001's answer
        // page contains this question.
        assertTrue(TestKJSApp.served(url + "?lectureId=1001").contains(question));
        page.lecturePlayManager.playOtherVideo(1);
        assertEquals(url + "?lectureId=1002", Shadows.shadowOf(web).getLastLoadedUrl());
        assertFalse(TestKJSApp.served(url + "?lectureId=1002").contains(question));
        // False means the WebView follows links inside the page itself.
        assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?page=2"));

        // an image of the page that fails to load brings up no retry layout
        View noNetwork = page.webPlayManager.getView().findViewById(R.id.nonetwork_layout);
        // A request that is not for the main frame, such as an image, must leave the no-network
        // layout hidden.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url + "logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        assertEquals(View.GONE, noNetwork.getVisibility());

        // offline on return the page gives way to the no-network layout, and online again it is back
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Pausing and resuming makes the page check the network again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        controller.pause().resume();
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    @Test
    public void complaint_checksItsFieldsKeepsADraftSubmits_andHoldsTheDailyLimit() {
        open(907, false, 1);
        // Strip entry 0 opens the complaint dialog.
        function(0).performClick();
        DialogFragment dialog = complaint();
        View submit = dialog.getDialog().findViewById(R.id.complain_submit);
        submit.performClick();
        // Submitting with empty content only shows a toast.
        assertEquals("您需要填写反馈内容后才可提交", ShadowToast.getTextOfLatestToast());

        // closing keeps the draft for the next time
        EditText content = (EditText) dialog.getDialog().findViewById(R.id.complain_content);
        // The draft is typed, the dialog closed, and the dialog reopened to check the draft was
        // kept.
        content.setText("第二节没有声音");
        dialog.getDialog().findViewById(R.id.complain_close).performClick();
        ShadowLooper.idleMainLooper();
        function(0).performClick();
        dialog = complaint();
        assertEquals("第二节没有声音", ((EditText) dialog.getDialog().findViewById(R.id.complain_content)).getText().toString());

        send(dialog);
        // The day's count is stored under the user id as text ("907"), and it reaches 1 once the
        // server has accepted the complaint.
        Wait.until(() -> SpUtils.getInt(app, "907", 0) == 1);
        assertEquals(app.getString(R.string.video_complain_submit_sucess), ShadowToast.getTextOfLatestToast());

        // three a day; a day after the last one the count starts again
        SpUtils.put(app, "907", 3);
        function(0).performClick();
        assertNull(complaint());
        assertEquals(app.getString(R.string.video_complain_submit_countmax_toast), ShadowToast.getTextOfLatestToast());
        // Moving the stored time ("907date") back 25 hours puts the last complaint more than a day
        // ago, so the limit no longer applies.
        SpUtils.put(app, "907date", SpUtils.get(app, "907date", 0L) - 25 * 60 * 60 * 1000L);
        function(0).performClick();
        dialog = complaint();
        ((EditText) dialog.getDialog().findViewById(R.id.complain_content)).setText("又卡住了");
        send(dialog);
        // After this send, the count has restarted at 1 and the dialog has closed.
        Wait.until(() -> SpUtils.getInt(app, "907", 0) == 1 && complaint() == null);
    }

    @Test
    public void complaint_theServerFails_saysSoAndKeepsTheDraft() {
        open(917, false, 1);
        function(0).performClick();
        DialogFragment dialog = complaint();
        ((EditText) dialog.getDialog().findViewById(R.id.complain_content)).setText("画面花屏");
        // The live service is kept so that finally can restore it.
        DuiaApiClient.DuiaApiService live = DuiaApiClient.getApiService(app);
        // a path the stand-in refuses (404)
        DuiaApiClient.apiService = service(TestKJSApp.serverUrl() + "refused/", chain -> chain.proceed(chain.request()));
        try {
            send(dialog);
            // The failure toast is the signal that the refused request has been handled.
            Wait.until(() -> "提交失败，请稍后再试～".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            DuiaApiClient.apiService = live;
        }
        function(0).performClick();
        // The draft survives a failed send.
        assertEquals("画面花屏", ((EditText) complaint().getDialog().findViewById(R.id.complain_content)).getText().toString());
    }

    @Test
    public void shareVipAndChatEntries_reachTheAppsTargets() {
        open(908, false, 1);
        // Strip entry 2 shares the lecture.
        function(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The share goes out as a broadcast, and the newest broadcast carries the link.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        String link = sent.get(sent.size() - 1).getStringExtra("otherUrl");
        // The link is built from the course, the lecture and skuId 1 that user() sets, plus
        // appType=28.
        assertEquals(TestKJSApp.serverUrl() + "h5/share_lecture.html?courseId=1&lectureId=1001&skuId=1&appType=28", link);
        assertTrue(TestKJSApp.served(link).contains("出纳的工作内容"));

        // A non-VIP user sees this entry as the VIP offer.
        TextView vip = (TextView) page.findViewById(R.id.tv_xiaoneng);
        assertEquals("开通会员", vip.getText().toString());
        page.findViewById(R.id.ll_xiaoneng).performClick();
        // The entry leads to PayWebActivty_, the same class that VideoBroadcastReceiver starts for
        // broadcastMeun 6.
        assertEquals(PayWebActivty_.class.getName(), nextStarted().getComponent().getClassName());

        // Strip entry 3 opens QQChatActivity with the chat page URL in its qqUrl extra.
        function(3).performClick();
        Intent chat = nextStarted();
        assertEquals(QQChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TestKJSApp.serverUrl() + "h5/qq_chat.html", chat.getStringExtra("qqUrl"));
    }

    @Test
    public void consult_countComesFromTheServer_andACommitAddsOne() throws Exception {
        com.evdanix.video.config.VideoConstants.defaultPageIndex = 1;
        open(909, false, 4);
        // Course 4 lists two lectures.
        assertEquals(2, page.lecturePlayManager.lectures.size());
        TextView consult = (TextView) page.findViewById(R.id.tv_xiaoneng);
        // This waits until the server's count has arrived, in the form 咨询N人次 with N of at least 1.
        Wait.until(() -> consult.getText().toString().matches("咨询[1-9]\\d*人次"));
        // Every non-digit is stripped, so "咨询12人次" gives 12.
        int count = Integer.parseInt(consult.getText().toString().replaceAll("\\D", ""));
        page.findViewById(R.id.ll_xiaoneng).performClick();
        // A commit raises the server's consult count for course 4 by exactly one.
        Wait.until(() -> post("duiaApp/getZixunCount", "courseId", "4").contains("\"count\":" + (count + 1)));
    }

    @Test
    public void leaving_savesTheStudyRecord_andTheServerGetsIt() throws Exception {
        open(910, false, 1);
        Wait.until(() -> page.videoView.isPlaying());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // the server answers only once the player has closed; the answer still marks the record sent
        CountDownLatch closed = new CountDownLatch(1);
        DuiaApiClient.DuiaApiService live = DuiaApiClient.getRuhangService(app);
        // The interceptor holds every study-record request on its OkHttp thread until the latch
        // opens, so the upload finishes only after the page is destroyed. InterruptedException is
        // wrapped because intercept may throw only IOException.
        DuiaApiClient.ruhangService = service(TestKJSApp.serverUrl(), chain -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return chain.proceed(chain.request());
        });
        try {
            controller.pause().stop().destroy();
            closed.countDown();
            // Thirty seconds of play leave a positive total study time.
            assertTrue(UploadServiceManager.getInstance(app).getStudyTime(app) > 0);
            List<?> watched = SQLiteHelperOrm.getInstance(app).getDao(PlayRecords.class).queryForAll();
            // The first play record stored is for lecture 1001.
            assertEquals(1001, ((PlayRecords) watched.get(0)).lectureId);
            // isUpdate 2 marks a record the server has taken; the next test shows 1 for a record
            // still unsent.
            Wait.until(() -> UploadDao.getInstance().getRecord(1001, 910, app).getIsUpdate() == 2);
        } finally {
            DuiaApiClient.ruhangService = live;
        }
        String progress = UploadDao.getInstance().getRecord(1001, 910, app).getProgress();
        // About 30 s of play keep a progress of at least 4.
        assertTrue(Integer.parseInt(progress) >= 4);
        // courseIds is sent with a trailing comma. The server's history must list lecture 1001
        // with exactly the progress stored locally.
        String history = post("app/down/video/history", "courseIds", "1,", "userId", "910", "synchronousTime", "0", "type", "4");
        assertTrue(history, history.contains("\"lectureId\":1001") && history.contains("\"progress\":\"" + progress + "\""));
    }

    @Test
    public void history_refusedAsThePlayerCloses_staysUnsentUntilTheServerTakesIt() {
        open(911, false, 1);
        DuiaApiClient.DuiaApiService live = DuiaApiClient.getRuhangService(app);
        // a path the stand-in refuses (404)
        DuiaApiClient.ruhangService = service(TestKJSApp.serverUrl() + "refused/", chain -> chain.proceed(chain.request()));
        try {
            controller.pause().stop().destroy();
            // Waiting a second lets the refused upload finish; the record stays at 1, unsent.
            Wait.settle(1000);
            assertEquals(1, UploadDao.getInstance().getRecord(1001, 911, app).getIsUpdate());
        } finally {
            DuiaApiClient.ruhangService = live;
        }
        // A retry through the live service takes the record to 2.
        UploadServiceManager.getUploadManager(app).uploadHistory(911);
        Wait.until(() -> UploadDao.getInstance().getRecord(1001, 911, app).getIsUpdate() == 2);
    }

    @Test
    public void mobileData_pausesAndAsks_whenPlayingOnlyOnWifi() {
        open(912, false, 1);
        Wait.until(() -> page.videoView.isPlaying());
        // Changing the shadow network sends no broadcast by itself, so the connectivity change is
        // broadcast by hand.
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(page.videoView.isPlaying());
        View ask = page.findViewById(R.id.player_runoff);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.findViewById(R.id.tv_goon).performClick();
        assertTrue(page.videoView.isPlaying());
        // Choosing to go on is remembered under "runoffgoon".
        assertTrue(SpUtils.getBoolean(app, "runoffgoon", false));
    }

    // ---- helpers ----

    private UserVideoInfo user(int userId, boolean vip, int courseId) {
        // as the app's course list fills it
        UserVideoInfo info = new UserVideoInfo();
        // User id 0 is treated as signed out (see the VIP test). dicCodeId -1 and skuId 1 are sent
        // as the course list sends them, and skuId 1 appears in the share link.
        info.setUserId(userId);
        info.setCourseId(courseId);
        info.setDicCodeId(-1);
        info.setSkuId(1);
        // This equals the action VideoBroadcastReceiver.register listens for, so the module's
        // requests reach the app's receiver.
        info.setBroadCastAction("video" + app.getPackageName());
        info.setVipUser(vip);
        info.setLoginOfDownload(true);
        info.setIsAllowDownload(true);
        info.setIsToListActivity(1);
        return info;
    }

    /** Opens the course as the app does and waits until its lectures are in. */
    private void open(int userId, boolean vip, int courseId) {
        start(userId, vip, courseId);
        // Both conditions are needed, because lectures arrive before playback starts.
        Wait.until(() -> page.lecturePlayManager.lectures.size() > 0 && page.videoView.isPlaying());
    }

    /** Opens course 1 and leaves once its course config has come and been kept. */
    private void openAndLeaveOnceTheConfigIsKept(int userId) {
        open(userId, false, 1);
        ViewPager first = (ViewPager) page.findViewById(R.id.viewPager);
        // Three pages in the adapter mean the course config has arrived and been kept.
        Wait.until(() -> first.getAdapter().getCount() == 3);
        controller.pause().stop().destroy();
    }

    /** Opens the course as the app does. */
    private void start(int userId, boolean vip, int courseId) {
        // openVideoPage needs an activity to start from. The host records the intent instead of
        // launching it, and the page is built from that recorded intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUtils.getInstance().openVideoPage(host, user(userId, vip, courseId), 0);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        page = controller.get();
    }

    /** The seconds of lecture 1001 the user's study record holds. */
    private long watched(int userId) {
        // The time progress is stored as text and parsed to a count of seconds.
        return Long.parseLong(UploadDao.getInstance().getRecord(1001, userId, app).getTimeProgress());
    }

    private View function(int position) {
        return function(page, position);
    }

    /** The player's function-strip entry at that position, once the course config has filled the strip. */
    public static View function(VideoPlayActivity page, int position) {
        RecyclerView strip = (RecyclerView) page.findViewById(R.id.rv_function);
        Wait.until(() -> {
            // A RecyclerView creates its children only during layout, which Robolectric does not
            // run here by itself. The strip is therefore measured (spec 0, unspecified) and laid
            // out 2000 by 200 on every poll, until the config has filled it.
            strip.measure(0, 0);
            strip.layout(0, 0, 2000, 200);
            return strip.getChildCount() > position;
        });
        return strip.getChildAt(position);
    }

    private DialogFragment complaint() {
        // Idling first commits any pending fragment transaction. A null result means no dialog was
        // opened.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) page.getFragmentManager().findFragmentByTag("complain");
    }

    /** Submits the complaint dialog's content with the alert's right choice. */
    private void send(DialogFragment dialog) {
        // Submit shows a confirming alert; its right button confirms, and the send happens only
        // then.
        dialog.getDialog().findViewById(R.id.complain_submit).performClick();
        ShadowLooper.idleMainLooper();
        ((ComplainDialog) dialog).getAlertDialog().findViewById(R.id.dialog_alert_right).performClick();
    }

    private Intent nextStarted() {
        // The main looper is idled so that starts posted to it have happened before the latest one
        // is read.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as a connected and available network of the given type, with
        // subtype 0.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A video module service (the study records' or the main one) at baseUrl, through interceptor. */
    private static DuiaApiClient.DuiaApiService service(String baseUrl, Interceptor interceptor) {
        // The service is built with the same Gson and RxJava adapters as the module's client, so
        // the page can use it in place of the real one. The interceptor lets a test pass requests
        // through or hold them.
        return new Retrofit.Builder().baseUrl(baseUrl).client(new OkHttpClient.Builder().addInterceptor(interceptor).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(DuiaApiClient.DuiaApiService.class);
    }

    private static String post(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // fields are name and value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(TestKJSApp.serverUrl() + path)
                    .post(form.build()).build()).execute().body().string();
        } catch (java.io.IOException e) {
            // A network failure fails the test instead of being declared by every caller.
            throw new AssertionError(e);
        }
    }
}
