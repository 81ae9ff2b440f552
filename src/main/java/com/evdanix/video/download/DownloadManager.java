/*
 * Runs the app's download queue on top of xUtils HttpUtils. Each download gets an ItemCallback
 * that copies the handler's state and progress into its DownloadInfo, saves the queue as JSON with
 * Gson, notifies the DownloadListener and then forwards the event to the screen's callback. Every
 * change to the queue (add, resume, stop, remove) follows the same order: act on the handler, save
 * the list, notify. A successful download is removed from the list and recorded in
 * DownloadVideoDao.
 */
package com.evdanix.video.download;

import android.content.Context;

import com.evdanix.video.callback.DownloadListener;
import com.evdanix.video.db.DownloadVideoDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The queue of video downloads. Entries stay in the queue until their file is complete; the
 * queue is backed up to a file in the app's files folder, so it survives a restart (entries that
 * were running come back stopped). A finished download marks its DownLoadVideo row "true".
 */
public class DownloadManager {
    /**
     * Read by restoreDownloadInfoList and rewritten in full by every backup.
     */
    private static final String BACKUP_FILE = "download_infos.json";

    /**
     * Queue in insertion order. It is changed both by the public methods and by callbacks (a
     * successful download removes itself), and it is not synchronized.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    private final Context context;
    private final HttpUtils httpUtils = new HttpUtils();
    private final DownloadVideoDao downloadVideoDao;
    private final Gson gson = new Gson();
    /**
     * Optional, and there is only one: a later setDownloadListener replaces the earlier one.
     */
    private DownloadListener downloadListener;

    /**
     * Package-private; DownloadService.getDownloadManager passes the application context. The
     * saved queue is loaded here, before any caller can see the list.
     */
    DownloadManager(Context appContext) {
        this.context = appContext;
        this.downloadVideoDao = new DownloadVideoDao(appContext);
        restoreDownloadInfoList();
    }

    /**
     * Same value as getDownloadInfoListCount.
     */
    public int getDownloadCount() {
        return downloadInfoList.size();
    }

    /**
     * Same value as getDownloadCount.
     */
    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    public List<DownloadInfo> getDownloadList() {
        return downloadInfoList;
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public Iterable<DownloadInfo> getAllDownloadInfos() {
        return downloadInfoList;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Queues a video.
     *
     * @return 1 when queued, 2 when the video is already queued or already downloaded
     */
    public int addNewDownload(String videoId, String lectureId, String url, String fileName, String target,
                              boolean autoResume, boolean autoRename, RequestCallBack<File> callback,
                              String lectureHandoutsUrl, String dicCodeIdText, int skuId, int dicCodeId,
                              int courseId, String dicCodeName, String coursePicPath, String videoSize) throws DbException {
        // Checks by videoId only. For example, queuing "42" a second time returns 2 before the
        // database is read.
        for (DownloadInfo info : downloadInfoList) {
            if (videoId.equals(info.getVideoId())) {
                return 2;
            }
        }
        // videoId must be numeric. Integer.valueOf throws NumberFormatException for a value such
        // as "abc", and nothing has been queued at that point.
        if (downloadVideoDao.isDownloaded(Integer.valueOf(videoId))) {
            return 2;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setVideoId(videoId);
        downloadInfo.lectureId = lectureId;
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(target);
        downloadInfo.setAutoResume(autoResume);
        downloadInfo.lectureHandoutsUrl = lectureHandoutsUrl;
        downloadInfo.skuId = skuId;
        downloadInfo.dicCodeId = dicCodeId;
        downloadInfo.courseId = courseId;
        downloadInfo.dicCodeName = dicCodeName;
        downloadInfo.coursePicPath = coursePicPath;
        downloadInfo.setVideoSize(videoSize);
        // The request starts here. The wrapper callback must exist before the handler, because the
        // handler reports through it.
        HttpHandler<File> handler = httpUtils.download(url, target, autoResume, new ItemCallback(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        // Records the handler's first state so that the backup written just below has a value for
        // it.
        downloadInfo.setState(handler.getState());
        downloadInfoList.add(downloadInfo);
        // Saves the list before notifying, so the listener never sees an entry that is missing
        // from the file.
        backupDownloadInfoList();
        notifyChanged(downloadInfo);
        return 1;
    }

    /**
     * Starts a stopped or failed entry again, continuing its partial file.
     */
    public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
        // Starts a new handler that replaces the old one. Whether the partial file is continued
        // depends on the entry's autoResume flag.
        HttpHandler<File> handler = httpUtils.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
                downloadInfo.isAutoResume(), new ItemCallback(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        backupDownloadInfoList();
        notifyChanged(downloadInfo);
    }

    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        // After a restore the handler is null, and an entry may already be cancelled; both cases
        // skip cancel().
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // Set explicitly because a restored entry has no handler whose state could be copied.
        downloadInfo.setState(HttpHandler.State.CANCELLED);
        backupDownloadInfoList();
        notifyChanged(downloadInfo);
    }

    public void stopAllDownload() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            }
            // Keeps failed entries marked FAILURE instead of turning them into stopped ones.
            if (downloadInfo.getState() != HttpHandler.State.FAILURE) {
                downloadInfo.setState(HttpHandler.State.CANCELLED);
            }
        }
        // The backup then copies each live handler's own state over the values set in the loop.
        backupDownloadInfoList();
        // Null tells the listener that more than one entry may have changed.
        notifyChanged(null);
    }

    /**
     * Stops the entry, takes it out of the queue and deletes its file.
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // Removed before the backup so that the saved file no longer contains the entry.
        downloadInfoList.remove(downloadInfo);
        if (downloadInfo.getFileSavePath() != null) {
            // Deletes the file at the save path whether it is partial or complete. The boolean
            // result of delete is ignored.
            new File(downloadInfo.getFileSavePath()).delete();
        }
        backupDownloadInfoList();
        notifyChanged(downloadInfo);
    }

    /**
     * Writes the queue to the backup file.
     */
    public void backupDownloadInfoList() throws DbException {
        // Refreshes each entry's state from its live handler so the JSON holds current states;
        // restored entries keep their stored state.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
        }
        // Lives in internal app storage, and the whole list is rewritten on every save.
        File file = new File(context.getFilesDir(), BACKUP_FILE);
        try {
            // Opening the stream truncates the file. If writing fails, the file may be left partly
            // written.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                gson.toJson(downloadInfoList, writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // IO failures reach callers as DbException, which all the public queue methods
            // declare.
            throw new DbException("backup of the download list failed", e);
        }
    }

    /**
     * Runs only from the constructor, into the list that is still empty.
     */
    private void restoreDownloadInfoList() {
        File file = new File(context.getFilesDir(), BACKUP_FILE);
        // On first use there is no file yet, and the queue starts empty.
        if (!file.exists()) {
            return;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                // Entries are added only after the whole file has parsed, so a damaged file leaves
                // the queue empty rather than partly filled.
                List<DownloadInfo> saved = gson.fromJson(reader, new TypeToken<List<DownloadInfo>>() {
                }.getType());
                // Null is what Gson returns for an empty file.
                if (saved != null) {
                    for (DownloadInfo downloadInfo : saved) {
                        // No download runs after a restart: what was running shows as stopped.
                        if (downloadInfo.getState() != HttpHandler.State.FAILURE) {
                            downloadInfo.setState(HttpHandler.State.CANCELLED);
                        }
                        downloadInfoList.add(downloadInfo);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Any failure, whether while reading or parsing, is printed and the app goes on with
            // whatever has been added so far.
            e.printStackTrace();
        }
    }

    private void notifyChanged(DownloadInfo downloadInfo) {
        if (downloadListener != null) {
            // Sends the videoId, or null when the change covers the whole list.
            downloadListener.onDownloadChanged(downloadInfo == null ? null : downloadInfo.getVideoId());
        }
    }

    /**
     * Used by the callbacks, which override RequestCallBack methods and cannot throw DbException.
     */
    private void saveQuietly() {
        try {
            backupDownloadInfoList();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback the queue gives each download: it keeps the entry's state and progress up to
     * date, then passes every event on to the screen's callback, if one is set.
     */
    public class ItemCallback extends RequestCallBack<File> {
        /**
         * The entry this callback keeps up to date; on success it removes that same object from
         * the list.
         */
        private final DownloadInfo downloadInfo;
        /**
         * May be null, in which case events only update the queue.
         */
        private RequestCallBack<File> baseCallBack;

        private ItemCallback(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        /**
         * Lets a screen that opens later attach its own callback to a download that is already
         * running.
         */
        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        /**
         * Forwards the tag to the screen's callback instead of keeping it in this wrapper.
         */
        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) {
                baseCallBack.setUserTag(userTag);
            }
        }

        /**
         * Does nothing until the handler has been set, that is, until httpUtils.download has
         * returned.
         */
        private void updateState() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
        }

        @Override
        public void onStart() {
            updateState();
            // Saves on start so that a crash during the download still leaves the entry stored.
            saveQuietly();
            notifyChanged(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // No save here: progress events come often, so the stored progress is only as recent
            // as the last start, stop or failure.
            updateState();
            // total and current are bytes; for example, 52428800 and 1048576 mean 1 MB of a 50 MB
            // file.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            notifyChanged(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            updateState();
            // Records the video as downloaded in its DownLoadVideo row, which addNewDownload
            // checks later.
            downloadVideoDao.updateDownloadState(Integer.valueOf(downloadInfo.getVideoId()), "true");
            // Removed before the save, so a finished download is never restored.
            downloadInfoList.remove(downloadInfo);
            saveQuietly();
            // The listener still gets the removed entry's videoId.
            notifyChanged(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The state becomes FAILURE, which stopAllDownload and the restore both keep.
            updateState();
            saveQuietly();
            notifyChanged(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            updateState();
            saveQuietly();
            notifyChanged(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }
    }
}
