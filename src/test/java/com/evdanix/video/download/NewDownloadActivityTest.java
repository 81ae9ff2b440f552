/*
 * Drives the download manager screen under Robolectric and checks the list's state texts, the DAO
 * rows and the files on disk. Each test records rows through DownloadVideoDao and queues downloads
 * on the shared manager from DownloadService, then clicks the screen's controls. A loopback socket
 * that never replies keeps one download in STARTED, so an entry queued after it shows the waiting
 * text until the first is stopped or deleted. The network type is set on the shadow
 * ConnectivityManager before the activity is built. Wait.until polls for state that the download
 * thread changes off the main looper.
 */
package com.evdanix.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.utils.SpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.Wait;
import com.torvofen.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

/** The download manager screen over the queue, with real downloads from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewDownloadActivityTest {
    private Application app;
    private DownloadVideoDao dao;
    /** accepts connections and never answers: a download from it stays running (up to the read timeout, 10 s)
     *  and holds the download thread */
    private ServerSocket stallingServer;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        dao = new DownloadVideoDao(app);
        // Port 0 binds any free port on loopback only. accept() is never called, but the OS still
        // completes connections into the backlog of 8, so requests are sent and get no response.
        stallingServer = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws IOException {
        // Frees the port after each test; setUp binds a new socket for every test.
        stallingServer.close();
    }

    @Test
    public void listsTheQueueStopsAndStartsAllAndDeletesTheSelectedEntryWithItsFileAndRow() throws Exception {
        // Wifi is set before the activity starts, so starting downloads is not held back by the
        // mobile-data setting used in the second test.
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        NewDownloadActivity activity = Robolectric.buildActivity(NewDownloadActivity.class).setup().get();
        // 4096 zero bytes are written for the stalled entry up front, so the later check that
        // deleting removes its file has a file to check.
        DownloadInfo stalled = queue(9201, stallingUrl(), 4096);
        DownloadInfo waiting = queue(9202, mediaUrl(9202), 0);
        ListView list = activity.findViewById(R.id.lv_download);
        // The stalled entry is queued first and takes the download thread. Its state changes off
        // the main thread, hence the polling.
        Wait.until(() -> stalled.getState() == HttpHandler.State.STARTED);
        assertEquals("正在下载", stateText(list, 0));
        assertEquals("等待下载", stateText(list, 1));

        activity.findViewById(R.id.stop_all).performClick();
        // Lets the work posted by stop all run before the state texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals("已经暂停", stateText(list, 0));
        assertEquals("已经暂停", stateText(list, 1));

        activity.findViewById(R.id.start_all).performClick();
        // After start all, the stalled entry runs again while the second still waits behind it.
        Wait.until(() -> stalled.getState() == HttpHandler.State.STARTED);
        assertEquals("等待下载", stateText(list, 1));
        // start all again leaves the running download as it is
        HttpHandler<File> running = stalled.getHandler();
        activity.findViewById(R.id.start_all).performClick();
        // The same handler object shows that no new request was made for the entry that was
        // already running.
        assertSame(running, stalled.getHandler());

        // edit: select all, then drop the second entry from the selection, and delete
        activity.findViewById(R.id.tv_bar_right).performClick();
        activity.findViewById(R.id.rl_select_all).performClick();
        click(list, 1);
        activity.findViewById(R.id.rl_delete).performClick();
        // The first delete opens a popup whose cancel must keep the row, as the DAO check shows.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_concel_tv).performClick();
        assertTrue(dao.exists(9201));
        activity.findViewById(R.id.rl_delete).performClick();
        View dialog = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.pop_confirm_tv)).getText().toString());
        // The second delete is confirmed through the popup's confirm text.
        dialog.findViewById(R.id.pop_confirm_tv).performClick();

        assertFalse(dao.exists(9201));
        // Deleting the entry removes its partial file as well as its DAO row.
        assertFalse(new File(stalled.getFileSavePath()).exists());
        assertEquals(1, list.getAdapter().getCount());
        // the deleted entry no longer holds the download thread: the other one downloads
        Wait.until(() -> dao.isDownloaded(9202));
        assertEquals(BackendStandIn.MEDIA_LENGTH, new File(waiting.getFileSavePath()).length());
        // A finished download leaves the list, so after the full MEDIA_LENGTH file arrives the
        // count drops from 1 to 0.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aStoppedDownloadIsKeptAndResumesFromItsPartOnlyOnWifiOrWhenMobileDataIsAllowed() throws Exception {
        // Mobile data with caching on mobile turned off, so a resume must be refused.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        SpUtils.put(app, "is_start_234cache", false);
        NewDownloadActivity activity = Robolectric.buildActivity(NewDownloadActivity.class).setup().get();
        queue(9301, stallingUrl(), 0);
        // 100 * 1024 = 102400 zero bytes are pre-written as the already-downloaded part.
        int part = 100 * 1024;
        DownloadInfo video = queue(9302, mediaUrl(9302), part);
        ListView list = activity.findViewById(R.id.lv_download);
        // Clicking each row stops it; the second entry ends CANCELLED with its file still at
        // 102400 bytes.
        click(list, 1);
        click(list, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(HttpHandler.State.CANCELLED, video.getState());
        assertEquals(part, new File(video.getFileSavePath()).length());

        // after a restart the queue comes back from its backup, stopped
        activity.finish();
        // Clearing the static manager makes the next getDownloadManager build a new one from its
        // backup, as after a process restart.
        ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
        activity = Robolectric.buildActivity(NewDownloadActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_download);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("已经暂停", stateText(list, 1));

        click(list, 1);
        ShadowLooper.idleMainLooper();
        // On mobile with the setting off, clicking the stopped entry shows the connect_break toast
        // and leaves it CANCELLED. The entry is read from the rebuilt manager because the old
        // video object is not in it.
        assertEquals(app.getString(R.string.connect_break), ShadowToast.getTextOfLatestToast());
        assertEquals(HttpHandler.State.CANCELLED, DownloadService.getDownloadManager(app).getDownloadInfo(1).getState());

        SpUtils.put(app, "is_start_234cache", true);
        // With caching on mobile now on, the same click resumes the download.
        click(list, 1);
        Wait.until(() -> dao.isDownloaded(9302));
        byte[] file = Files.readAllBytes(new File(video.getFileSavePath()).toPath());
        byte[] media = BackendStandIn.mediaBytes("v9302");
        assertEquals(media.length, file.length);
        // The first 102400 bytes are still the zeros written in queue, and the rest equal the
        // media from that offset on. So the download resumed from the part instead of starting
        // over.
        assertArrayEquals(new byte[part], Arrays.copyOf(file, part));
        assertArrayEquals(Arrays.copyOfRange(media, part, media.length), Arrays.copyOfRange(file, part, file.length));
        // Takes the stalled entry, index 0 in the rebuilt manager, out of the shared manager.
        DownloadService.getDownloadManager(app).removeDownload(DownloadService.getDownloadManager(app).getDownloadInfo(0));
    }

    /** Records and queues a lecture's video as the download popup does; part: bytes already on disk. */
    private DownloadInfo queue(int id, String url, int part) throws Exception {
        // The file goes under the app's external files dir as video/92/<id>.mp4, and 92 matches
        // the course arguments passed to addNewDownload.
        File target = new File(app.getExternalFilesDir(null), "video/92/" + id + ".mp4");
        target.getParentFile().mkdirs();
        // With part 0 no file is created, so the download starts from an empty file.
        if (part > 0) {
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(new byte[part]);
            }
        }
        DownLoadVideo row = new DownLoadVideo();
        row.setDuiaId(id);
        row.setTitle("lecture " + id);
        row.setFilePath(target.getPath());
        // The row starts as not downloaded; dao.isDownloaded becomes true only when the download
        // completes, which the tests poll for.
        row.setDownloadState("false");
        dao.insert(row);
        DownloadManager manager = DownloadService.getDownloadManager(app);
        // The test requires addNewDownload to return 1 for each new entry.
        assertEquals(1, manager.addNewDownload(String.valueOf(id), String.valueOf(id), url, "lecture " + id,
                target.getPath(), true, false, null, "", "92", 1, 92, 92, "course 92", "", "1M"));
        // A new entry is appended, so the last index is the one just added.
        return manager.getDownloadInfo(manager.getDownloadInfoListCount() - 1);
    }

    private String stallingUrl() {
        // The path is never answered; only the stalled connection matters.
        return "http://127.0.0.1:" + stallingServer.getLocalPort() + "/media/stalled.mp4";
    }

    private static String mediaUrl(int id) {
        return TestKJSApp.serverUrl() + "media/v" + id + ".mp4";
    }

    private void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The type name is set through reflection because the factory method takes no name.
        ReflectionHelpers.setField(info, "mTypeName", name);
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The state text the list's adapter shows for the row at position. */
    private static String stateText(ListView list, int position) {
        // A fresh row view from the adapter shows the current data without laying out the
        // ListView.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.download_state)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The position is also passed as the row id, with a freshly built row view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
