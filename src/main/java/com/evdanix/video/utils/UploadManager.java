/*
 * Keeps lecture watch progress in a local table and syncs it with a server in both directions.
 * saveUploadData writes a lecture's progress into ChapterDao, LectureRecordDao and an UploadDao
 * row marked LOACAL, and sets the isUpdateUpload flag in SpUtils. While that flag is set,
 * uploadHistory sends every LOACAL row, and on a state-0 answer it clears the flag and marks the
 * sent rows UPLOADED. downloadHistory fetches server records for the given ids, with status 4
 * until one download has been saved and status 3 after that, and stores them. In both network
 * calls VideoConstants.defaultPageIndex picks which of two API services is used.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.Video.Lecture;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.LectureRecordDao;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.download.manager.DownloadManager;
import com.evdanix.video.network.DuiaApiClient;
import com.tencent.mars.xlog.Log;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 上传历史记录，保存视频下载，上传记录管理类
 */
public class UploadManager {
    
    /**
     * Used for every SpUtils and DAO call, including those inside the Rx callbacks that run after
     * the calling method has returned.
     */
    private Context context;
    /**
     * Holds the rows read by the latest uploadHistory call, and each call overwrites it.
     */
    private List<UploadBean> uploadList;
    /**
     * The update time that downloadHistory sends. It starts at 1 and is replaced from UploadDao
     * only when isUpdateDown is set, so a status-4 request sends 1 or whatever an earlier call on
     * this instance left here.
     */
    private long downloadUpdateTime = 1;
    
    /**
     * The ordinals are the status ints stored in UploadDao rows: DOWNLOAD 0, LOACAL 1 and UPLOADED
     * 2. Reordering the constants changes what existing rows mean.
     */
    private enum UploadStatus {
        DOWNLOAD, LOACAL, UPLOADED
    }
    
    public UploadManager(Context context) {
        this.context = context;
    }
    
    /*
     * 对已经对本地进行保存的数据进行上传，多次上传无效
     */
    public void uploadHistory(final int userId) {
        // saveUploadData sets this flag and a successful upload clears it. While it is false,
        // nothing is read or sent.
        boolean isup = SpUtils.getBoolean(context, "isUpdateUpload", false);
        if (isup) {
            
            // Only rows still in the LOACAL state are sent. An empty result still sends an empty
            // JSON array.
            uploadList = UploadDao.getInstance().getByStatus(context, UploadStatus.LOACAL.ordinal());
            // The rows of this request, kept for its answer: a later call replaces uploadList.
            final List<UploadBean> sentList = uploadList;
            JSONArray array = new JSONArray();
            
            for (UploadBean objdata : uploadList) {
                
                JSONObject json = new JSONObject();
                
                json.put("userId", objdata.getUserId());
                
                json.put("courseId", objdata.getCourseId());
                json.put("lectureId", objdata.getLectureId());
                // appType comes from the current settings, not from the stored row.
                json.put("appType", VideoUtils.getInstance().getAppType(context));
                json.put("timeProgress", objdata.getTimeProgress());
                json.put("progress", objdata.getProgress());
                json.put("isFinish", objdata.getIsFinish());
                
                array.add(json);
            }
            
            Observable<BaseModle<Object>> httpService = null;
            // Index 1 uses the main API service. Any other value uses the alternate service with
            // its legacy endpoint, and the same choice is made again in downloadHistory.
            if (VideoConstants.defaultPageIndex == 1) {
                httpService = DuiaApiClient.getApiService(context).uploadVideoHistory(userId, array.toString());
            } else {
                httpService = DuiaApiClient.getRuhangService(context).uploadVideoHistoryLegacy(userId, array.toString());
            }
            
            Subscriber<BaseModle<Object>> observer = new Subscriber<BaseModle<Object>>() {
                
                @Override
                public void onCompleted() {}
                
                @Override
                public void onError(Throwable t) {
                    // A network or parse failure is only logged. The flag and the rows stay
                    // unchanged, so the next call sends the same rows again.
                    t.printStackTrace();
                    Log.e("UploadManager", "uploadVideoHistory  onError:" + t.toString());
                }
                
                @Override
                public void onNext(BaseModle<Object> modle) {
                    // State -1 logs the server message and state 0 marks success. Any other state
                    // is ignored and leaves the rows LOACAL.
                    switch (modle.getState()) {
                        case -1:
                            if (!TextUtils.isEmpty(modle.getStateInfo())) {
                                Log.e("UploadManager", "uploadVideoHistory  server exception:" + modle.getStateInfo());
                            }
                            break;
                        case 0:
                            // Once the flag is cleared, later uploadHistory calls do nothing until
                            // saveUploadData sets it again.
                            SpUtils.putBoolean(context, "isUpdateUpload", false);
                            // Marks the rows this request sent, keyed by lecture and by the
                            // userId passed to this call.
                            for (UploadBean bean : sentList) {
                                UploadDao.getInstance().updateStatus(bean.getLectureId(), userId, UploadStatus.UPLOADED.ordinal(), context);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            
            // Not registered for cancelDownloads: the answer marks the rows sent after the screen closes.
            httpService.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(observer);
        }
    }
    
    /*
     * 拉去云端上保存的数据下载到本地，如果之前已经下载，则采取增量下载
     */
    public void downloadHistory(final int userId, Map<?, Integer> map) {
        // A null map does nothing. The map's keys are ignored and only its values are sent.
        if (map != null) {
            // The values are joined in map iteration order, each followed by a comma: values 5 and
            // 7 give "5,7,", and an empty map sends an empty string.
            StringBuilder ids = new StringBuilder();
            for (Map.Entry<?, Integer> entry : map.entrySet()) {
                ids.append(entry.getValue()).append(",");
            }
            Observable<BaseModle<List<UploadBean>>> httpService = null;
            // Status 3 goes with the last stored DOWNLOAD update time for this user and is used
            // only once isUpdateDown is set. Otherwise status 4 is sent with the field's current
            // time.
            int status = 3;
            boolean isUp = SpUtils.getBoolean(context, "isUpdateDown", false);
            if (isUp) {
                // 从本地中获取
                downloadUpdateTime = UploadDao.getInstance().getLastUpdateTime(context, UploadStatus.DOWNLOAD.ordinal(), userId);
            } else {
                status = 4;
            }
            Log.e("UploadManager", "downloadVideoHistory  updateTime:" + downloadUpdateTime + " type:" + status);
            // If building the request throws, httpService stays null and no request is made, but
            // the observer is still registered below.
            try {
                if (VideoConstants.defaultPageIndex == 1)
                {
                    
                    httpService = DuiaApiClient.getApiService(context).downloadTakingHistory(ids.toString(), userId, downloadUpdateTime, status);
                } else {
                    httpService = DuiaApiClient.getRuhangService(context).downloadVideoHistoryLegacy(ids.toString(), userId, downloadUpdateTime, status);
                }
            } catch (Exception e) {
                
                e.printStackTrace();
            }
            Subscriber<BaseModle<List<UploadBean>>> observer = new Subscriber<BaseModle<List<UploadBean>>>() {
                
                @Override
                public void onCompleted() {}
                
                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    Log.e("UploadManager", "downloadVideoHistory onError:" + t.toString());
                    
                }
                
                @Override
                public void onNext(BaseModle<List<UploadBean>> modle) {
                    switch (modle.getState()) {
                        case -1:
                            if (!TextUtils.isEmpty(modle.getStateInfo())) {
                                Log.e("UploadManager", "downloadVideoHistory server exception:" + modle.getStateInfo());
                            }
                            break;
                        case 0:
                            // Only a non-empty list changes anything. Setting isUpdateDown here
                            // makes the next call send status 3.
                            if (modle.getResInfo() != null && modle.getResInfo().size() > 0) {
                                List<UploadBean> list = modle.getResInfo();
                                if (list != null && list.size() > 0) {
                                    SpUtils.putBoolean(context, "isUpdateDown", true);
                                    for (UploadBean bean : list) {
                                        // With page index 2, each downloaded time progress is
                                        // reset to "0". Every row gets the caller's userId before
                                        // it is saved.
                                        if (VideoConstants.defaultPageIndex == 2) {
                                            bean.setTimeProgress("0");
                                        }
                                        bean.setUserId(userId);
                                    }
                                    UploadDao.getInstance().saveAll(context, list);
                                    // Stores the update time of the list's last element, so the
                                    // stored value depends on the order the server returns.
                                    SpUtils.putLong(context, "updatedowntime", list.get(list.size() - 1).getUpdateTime());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            if (httpService != null) {
                httpService.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(observer);
            }
            
            // Registered under "dowload" so that cancelDownloads, through unsubscribeAll, can drop
            // a pending answer.
            DownloadManager.getInstance().addSubscription("dowload", observer);
        }
    }
    
    /*
     * 保存或者更新未完成的数据
     */
    public void saveUploadData(final Lecture lecture,final long watchTime, final int userId) {
        // Emits the given lecture once and completes. All the saving work runs in onNext during
        // the subscribe call near the end of this method, on the calling thread.
        OnSubscribe<Lecture> onSubscribe = new OnSubscribe<Lecture>() {
            @Override
            public void call(Subscriber<? super Lecture> subscriber) {
                subscriber.onNext(lecture);
                subscriber.onCompleted();
            }
        };
        
        Subscriber<Lecture> observer = new Subscriber<Lecture>() {
            
            @Override
            public void onCompleted() {
            }
            
            @Override
            public void onError(Throwable t) {
                // An exception thrown in onNext reaches this method through RxJava's subscriber
                // wrapping, and the remaining saves are skipped. One example is Long.parseLong on
                // a non-numeric stored time progress.
                Log.e("UploadManager", "saveUploadData onError " + t.toString());
            }
            
            @Override
            public void onNext(Lecture lecture) {
                // 更新播放位置和进度
                ChapterDao.getInstance().updateVideoPosition(lecture.videoPosition, lecture.id, context);
                ChapterDao.getInstance().updateProgress(lecture.progress, lecture.id, context);
                
                
                // The record is looked up by lecture id and user id. Null builds a new row;
                // otherwise the stored row is updated, e.g. a stored time progress of "120" with
                // watchTime 30 becomes "150".
                UploadBean bean = UploadDao.getInstance().getRecord(lecture.getId(), userId, context);
                if (bean == null) {
                    bean = new UploadBean();
                    //保存数据
                    bean.setCourseId(lecture.getCourseId());
                    bean.setAppType(VideoUtils.getInstance().getAppType(context));
                    bean.setLectureId(lecture.getId());
                    bean.setUserId(userId);
                    if (TextUtils.isEmpty(bean.getTimeProgress())) {
                        bean.setTimeProgress(String.valueOf(watchTime));
                    } else {
                        bean.setTimeProgress(String.valueOf(watchTime + Long.parseLong(bean.getTimeProgress())));
                    }
                    bean.setUpdateTime(System.currentTimeMillis());
                    bean.setProgress(String.valueOf(lecture.progress));
                    // isFinish is set only here, to 1, at a progress of exactly 100. A lower later
                    // progress does not clear it.
                    if (lecture.progress == 100) {
                        bean.setIsFinish(1);
                    }
                    
                } else {
                    // 更新数据
                    bean.setProgress(String.valueOf(lecture.progress));
                    // An existing record adds watchTime to its time progress.
                    bean.setTimeProgress(String.valueOf(TextUtils.isEmpty(bean.getTimeProgress()) ? watchTime : watchTime + Long.parseLong(bean.getTimeProgress())));
                    bean.setUpdateTime(System.currentTimeMillis());
                    if (lecture.progress == 100) {
                        bean.setIsFinish(1);
                    }
                }
                // Setting the flag and the LOACAL status together is what makes uploadHistory pick
                // this row up, whether it was new, downloaded or already uploaded.
                SpUtils.putBoolean(context, "isUpdateUpload", true);
                bean.setIsUpdate(UploadStatus.LOACAL.ordinal());
                UploadDao.getInstance().save(context, bean);
                
                // The lecture is also recorded for this user in LectureRecordDao, after the upload
                // row is saved.
                LectureRecordDao.getInstance().save(context, lecture, userId);
            }
        };
        
        Observable<Lecture> httpService = Observable.create(onSubscribe);
        httpService.observeOn(Schedulers.computation());
        httpService.subscribe(observer);
        // Registered under "savedate". By the time this runs, the synchronous emission has already
        // finished.
        DownloadManager.getInstance().addSubscription("savedate", observer);
    }
    
    /*
     * 从数据库中获取最近播放的讲义
     */
    public Lecture findLecture(List<?> ids, int userId) {
        Lecture bean = null;
        if (ids != null) {
            // Null ids or no matching record give null.
            UploadBean record = UploadDao.getInstance().getLatestRecord(context, ids, userId);
            if (record != null) {
                // The lecture is fetched from ChapterDao by the record's lecture id and may itself
                // be null.
                bean = ChapterDao.getInstance().getLecture(context, record.getLectureId());
            }
        }
        return bean;
    }
    
    public long getPlayVideoTime(Context context) {
        // Returns the stored "playVideoTime" only when "playvideoDate" counts as today. Otherwise,
        // or if anything throws, it returns 0. The date is read through the argument context and
        // the time through the field.
        long playTime = 0;
        try {
            if (CommonUtils.isToday(SpUtils.getLong(context, "playvideoDate", 0L))) {
                playTime = SpUtils.getLong(this.context, "playVideoTime", 0L);
            }
        } catch (Exception e) {}
        return playTime;
    }
    
    public void cancelDownloads() {
        // Unsubscribes every subscription DownloadManager holds, including the download and save
        // observers registered in this class.
        DownloadManager.getInstance().unsubscribeAll();
    }
}
