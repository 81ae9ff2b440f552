/*
 * Opens the video screens and keeps the user and app settings they read. openVideoPage and
 * openCacheActivity copy the caller's UserVideoInfo onto the stored user row, or give the caller's
 * object id 1 when none is stored, then save it and start a screen. openVideoPage picks
 * StudyActivity or VideoPlayActivity, using the latest UploadDao record and computeVideoPosition
 * for the start point. checkDownloadPermission combines the same stored user row with the course's
 * download rules, and both broadcast methods send intents to the action saved in that row. The
 * remaining methods read or write single values through SpUtils.
 */
package com.evdanix.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdanix.onlineconfig.core.ConfigManager;
import com.evdanix.video.StudyActivity;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video.Chapters;
import com.evdanix.video.bean.Video.Course;
import com.evdanix.video.bean.Video.Lecture;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.db.UserVideoInfoSaver;

import java.util.ArrayList;
import java.util.List;

public class VideoUtils {
    /**
     * The shared instance, created on the first getInstance call. The class holds no other state.
     */
    public static VideoUtils instance = null;
    
    public static VideoUtils getInstance() {
        if (instance == null) {
            instance = new VideoUtils();
        }
        return instance;
    }
    
    /**
     * Returns an empty string when no share icon is stored.
     */
    public static String getShareIcon(Context context) {
        return SpUtils.getString(context, "share_icon", "");
    }
    
    /**
     * When a stored row exists, the listed fields are copied onto it, so its id and other fields
     * are kept when it is saved. Unlike openVideoPage, this method leaves the three delete flags
     * as stored. With no stored row, the caller's object itself gets id 1 and is saved.
     */
    public void openCacheActivity(final Context context, UserVideoInfo userVideoInfo) {
        UserVideoInfo userInfo = UserDbManager.getInstance().getUserVideoInfo(context) ;
        if (userInfo != null)
        {
            userInfo.setUserId(userVideoInfo.getUserId());
            userInfo.setSkuId(userVideoInfo.getSkuId());
            userInfo.setDicCodeId(userVideoInfo.getDicCodeId());
            userInfo.setBroadCastAction(userVideoInfo.getBroadCastAction());
            userInfo.setIsToListActivity(userVideoInfo.getIsToListActivity());
            userInfo.setVipUser(userVideoInfo.isVipUser());
            userInfo.setShowChapterName(userVideoInfo.isShowChapterName());
            userInfo.setCourseId(userVideoInfo.getCourseId());
            userInfo.setLoginOfDownload(userVideoInfo.isLoginOfDownload());
            userInfo.setIsAllowDownload(userVideoInfo.isAllowDownload());
            userInfo.setCheckvip(userVideoInfo.isCheckvip());
            userVideoInfo = userInfo;
        }else
        {
            userVideoInfo.setId(1);
        }
        
        UserVideoInfoSaver.getInstance().save(userVideoInfo, context);
        
        Intent intent = new Intent(context, NewCacheActivity.class);
        context.startActivity(intent);
        
    }
    
    /**
     * @param context 上下文
     * @param userVideoInfo 用户信息（用户id，vip用户）
     * @param dicCodeId 跳转界面的跳转点
     */
    public void openVideoPage(Context context, UserVideoInfo userVideoInfo,int dicCodeId) {
        // The dicCodeId argument is used only when a play record exists but its course does not.
        // Every other branch uses the dicCodeId inside userVideoInfo.
        UserVideoInfo userInfo = UserDbManager.getInstance().getUserVideoInfo(context) ;
        if (userInfo != null)
        {
            userInfo.setUserId(userVideoInfo.getUserId());
            userInfo.setSkuId(userVideoInfo.getSkuId());
            userInfo.setDicCodeId(userVideoInfo.getDicCodeId());
            userInfo.setBroadCastAction(userVideoInfo.getBroadCastAction());
            userInfo.setIsToListActivity(userVideoInfo.getIsToListActivity());
            userInfo.setVipUser(userVideoInfo.isVipUser());
            userInfo.setShowChapterName(userVideoInfo.isShowChapterName());
            userInfo.setCourseId(userVideoInfo.getCourseId());
            userInfo.setLoginOfDownload(userVideoInfo.isLoginOfDownload());
            userInfo.setIsAllowDownload(userVideoInfo.isAllowDownload());
            userInfo.setDeleteBaoban(userVideoInfo.isDeleteBaoban());
            userInfo.setDeleteXiaoNeng(userVideoInfo.isDeleteXiaoNeng());
            userInfo.setDeleteShare(userVideoInfo.isDeleteShare());
            userInfo.setCheckvip(userVideoInfo.isCheckvip());
            userVideoInfo = userInfo;
        }else
        {
            userVideoInfo.setId(1);
        }
        
        UserVideoInfoSaver.getInstance().save(userVideoInfo, context);
        
        // The stored row is read again to confirm the save. If none is found, a failure toast is
        // shown, and the cast there needs context to be an Activity.
        if (UserDbManager.getInstance().getUserVideoInfo(context) == null) {
            Toast.makeText((Activity)context, "初始化失败！", Toast.LENGTH_LONG).show();
        }
        else {
            // A value of 0 opens StudyActivity, and any other value goes straight to the player.
            if (userVideoInfo.isToListActivity == 0)
            {
                ActivityHelper.startActivity(context, StudyActivity.class, null);
            }
            else
            {
                //在数据库中查找上次听的大纲
                List<Integer> courseIds = new ArrayList<>();
                // The list holds the stored dicCodeId followed by courseId. The record
                // getLatestRecord returns for these ids and this user decides where playback
                // starts.
                courseIds.add(userVideoInfo.getDicCodeId());
                courseIds.add(userVideoInfo.getCourseId());
                UploadBean record = UploadDao.getInstance().getLatestRecord(context, courseIds, userVideoInfo.getUserId());
                if(record == null){//如果没有播放记录，默认开始新的播放
                   Course course =ChapterDao.getInstance().getCourse(context,userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId());
                   Chapters chapter = ChapterDao.getInstance().getChapters(context, userVideoInfo);
                   if (chapter!=null)
                   {
                        List<Lecture>  lectures = ChapterDao.getInstance().getLectures(context, chapter.getId());
                        // With no play record, the chapter's first lecture starts at position 0.
                        // If the chapter has no lectures, a null lecture is passed.
                        Lecture mLecture=null;
                        if(lectures!=null && lectures.size()>0){
                            mLecture =lectures.get(0);
                        }
                      ActivityHelper.startVideoPlay(context,VideoPlayActivity.class,course,0, mLecture,null,0);
                   }
                   else {
                       // With no chapter found, the player starts with no course and no lecture.
                       ActivityHelper.startVideoPlay(context,VideoPlayActivity.class,null,0,null,null, 0);
                   }
                }
                else{//否则，根据数据库中播放记录打开大纲
                    Lecture mLecture = ChapterDao.getInstance().getLecture(context,record.getLectureId());
                    Course course =ChapterDao.getInstance().getCourse(context, userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId());
                    if (course!=null){
                        // The record is fetched again by lecture and user and passed in. A null
                        // lecture or a null record gives position 0.
                        int videoPosition = computeVideoPosition(mLecture, UploadDao.getInstance().getRecord(record.getLectureId(), userVideoInfo.getUserId(), context));
                       ActivityHelper.startVideoPlay(context, VideoPlayActivity.class, course, 0, mLecture,null,videoPosition);
                     }
                    else{
                        // With no course found, the player starts by the method's dicCodeId
                        // argument at position 0.
                        ActivityHelper.startVideoPlayByCode(context, VideoPlayActivity.class, dicCodeId, null,  0);
                    }
                }
            }
        }
    }
    
    
    /**
     * 根据上次播放记录计算本次播放起始时间位置
     */
    public int computeVideoPosition(Lecture lecture, UploadBean uploadBean){
        // Scales the stored percentage progress by the lecture length and multiplies by 1000.
        // Without a colon the length is parsed as an integer: length "300" with progress "40"
        // gives 40 * 300 / 100 = 120, so 120000. Because of the int cast before the multiply,
        // progress "33.3" with length "100" gives 33000. A non-numeric value throws from
        // Float.valueOf or Integer.parseInt.
        int position  = 0;

        if(lecture != null && uploadBean != null){
            
            // 如果是听完或者没有上次播放记录的，重新开始
            if(!TextUtils.isEmpty(uploadBean.getProgress()) && !uploadBean.getProgress().equals("100")){
                if(lecture.getVideoLength().contains(":")){
                    // The value from getSeconds is multiplied by 1000 below, so it is treated as
                    // seconds.
                    int videoLengthSeconds =(int) CommonUtils.getSeconds(lecture.getVideoLength());
                    position = (int) (Float.valueOf(uploadBean.getProgress()) * videoLengthSeconds / 100)*1000;
                }else {
                    position = (int) (Float.valueOf(uploadBean.getProgress()) * Integer.parseInt(lecture.getVideoLength()) / 100)*1000;
                }
                Log.e("VideoUtils","videoLength:"+lecture.getVideoLength()+" progress:"+uploadBean.getProgress()+" videposition:"+position+" lectureId:"+lecture.getId());
            }
        }
        return  position;
    }
    
    
    /**
     * 保存用户信息到数据库
     */
    public void updateUserInfo(Context context, int userId, boolean isVipUser, boolean isDeleteBaoban) {
        // Same as saveUserInfo: only userId, the vip flag and the delete-baoban flag change, and
        // all other stored fields stay.
        saveUserInfo(context, userId, isVipUser, isDeleteBaoban);
    }
    
    /*
     * 有网络且开启下载权限情况下
     */
    public boolean checkDownloadPermission(Context context, int skuId, int courseId) {
        
        // Stays false unless every check passes: an active, available network; a stored user row
        // and course; a course that allows download; and either no login requirement, or a userId
        // above 0 with the vip check off or a vip user.
        boolean isNet = false;
        ConnectivityManager ConnManager = (ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = ConnManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable())
        {
            UserVideoInfo userVideoInfo =  UserDbManager.getInstance().getUserVideoInfo(context);
            Course course = ChapterDao.getInstance().getCourse(context, skuId,courseId);
            if(course!= null && userVideoInfo != null)
            {
                if(course.isAllowDownLoad())
                {
                    if(course.isLoginOfDownload())
                    {
                        if(userVideoInfo.getUserId() >0)
                        {
                            if(userVideoInfo.isCheckvip())
                            {
                                // A non-vip user under the vip check gets a toast and false. Both
                                // toasts cast context, so context must be an Activity.
                                if(userVideoInfo.isVipUser())
                                {
                                    isNet = true;
                                }else
                                    Toast.makeText((Activity)context, "抱歉，非vip用户暂不提供下载", Toast.LENGTH_LONG).show();
                            }else
                            {
                                isNet = true;
                            }
                        } else
                        {
                            // A userId of 0 or below sends broadcast menu choice 1 and returns
                            // false.
                            getInstance().sendBroadcastWithVideo((Activity)context,
                                1, null, null);
                        }
                    }else
                    {
                      //不需要登录直接下载
                        isNet = true;
                    }
                }else
                {
                    Toast.makeText((Activity)context, "抱歉，暂不提供下载", Toast.LENGTH_LONG).show();
                }
            }
        }
        
        return isNet;
    }
    
    /**
     * Sends only when a user row is stored, to its saved action if it has one. Choice 3 adds the
     * video name and picture URL, with null sent as an empty string, and every choice adds
     * "broadcastMeun".
     */
    public void sendBroadcastWithVideo(Context context, int menuChoice, String vedioTitle,
        String videoPicUrl) {
        UserVideoInfo userVideoInfo = UserDbManager.getInstance().getUserVideoInfo(context);
        
        if (userVideoInfo != null) {
            Intent intent = new Intent();
            if (userVideoInfo.getBroadCastAction() != null) {
                intent.setAction(userVideoInfo.getBroadCastAction());
            }
            switch (menuChoice) {
                case 3:
                    intent.putExtra("videoName", vedioTitle == null ? "" : vedioTitle);
                    intent.putExtra("videoPicUrl", videoPicUrl == null ? "" : videoPicUrl);
                    break;
            }
            intent.putExtra("broadcastMeun", menuChoice);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Works like sendBroadcastWithVideo, except that choice 3 also adds otherUrl taken from online
     * config.
     */
    public void sendShareBroadcast(Context context, int menuChoice, String vedioTitle,
                                   String videoPicUrl, int lectureId,int courseId,int skuId, int pageIndex) {
        UserVideoInfo userVideoInfo = UserDbManager.getInstance().getUserVideoInfo(context);
        
        if (userVideoInfo != null) {
            Intent intent = new Intent();
            if (userVideoInfo.getBroadCastAction() != null) {
                intent.setAction(userVideoInfo.getBroadCastAction());
            }
            switch (menuChoice) {
                case 3:
                    intent.putExtra("videoName", vedioTitle == null ? "" : vedioTitle);
                    intent.putExtra("videoPicUrl", videoPicUrl == null ? "" : videoPicUrl);
                    String isShareLecture = ConfigManager.getInstance().getConfigParams(context, "isShareLecture");
                    String lectureUrl =  ConfigManager.getInstance().getConfigParams(context, "lectureUrl");
                    String otherUrl = ConfigManager.getInstance().getConfigParams(context, "otherUrl");
                    // Only the exact string "true" builds the lecture link: lectureUrl "U" with
                    // courseId 5, lectureId 9, skuId 2 and pageIndex 1 gives
                    // "UcourseId=5&lectureId=9&skuId=2&appType=1". lectureUrl is concatenated as
                    // is, so it must carry its own separator. Any other value sends otherUrl
                    // unchanged.
                    boolean isSharelecture = (!isShareLecture.equals("true") ) ? false : true;
                    if(isSharelecture){
                        intent.putExtra("otherUrl",lectureUrl+"courseId="+courseId+ "&lectureId="+lectureId+"&skuId="+skuId+"&appType="+pageIndex);
                    }else{
                        intent.putExtra("otherUrl",otherUrl);
                    }
                    break;
            }
            intent.putExtra("broadcastMeun", menuChoice);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Loads the stored row or creates one with id 1, the same id the open methods give a new row.
     * It then overwrites the three fields and saves.
     */
    public void saveUserInfo(Context context, int userId, boolean isVipUser, boolean isDeleteBaoban) {
        UserVideoInfo videoInfo = UserDbManager.getInstance().getUserVideoInfo(context);
        if (videoInfo == null) {
            videoInfo = new UserVideoInfo();
            videoInfo.setId(1);
        }
        videoInfo.setUserId(userId);
        videoInfo.setVipUser(isVipUser);
        videoInfo.setDeleteBaoban(isDeleteBaoban);
        UserVideoInfoSaver.getInstance().save(videoInfo, context);
    }
    
    /**
     * Defaults to 2 when no app type is stored. UploadManager sends this value as appType with
     * every uploaded row.
     */
    public int getAppType(Context context) {
        return SpUtils.getInt(context, "video_apptype", 2);
    }
    
    //是否有讲义
    public boolean isLectureEnabled(Context context) {
        // Stays false until the setting has been stored.
        return SpUtils.getBoolean(context, "video_jiangyi", false);
    }
    
    public static void saveApiUrls(final Context context,String mainApiUrl,String urlRuhang,String tuApiUrl) {
        // The system property torvofen.server, when set, replaces the three servers, e.g. a local stand-in.
        String server = System.getProperty("torvofen.server");
        if (server != null) {
            mainApiUrl = urlRuhang = tuApiUrl = server;
        }
        // Each URL is stored under its own SpUtils key, after the property check above may have
        // replaced all three with one value.
        SpUtils.putString(context, "api_duia_url", mainApiUrl);
        SpUtils.putString(context, "api_ruhang_url", urlRuhang);
        SpUtils.putString(context, "api_tu_url", tuApiUrl);
    }
}
