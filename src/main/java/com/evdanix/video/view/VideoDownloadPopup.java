/*
 * Shows a popup listing a course's lectures, optionally grouped under chapter header rows, from
 * which the user queues video downloads. The host activity (VideoPlayActivity or
 * NewHasCacheActivity, chosen by the source string) supplies the DAOs, chapter id, storage flag
 * and course details, which are read by casting the stored context. A list click passes header,
 * network, preference and VIP checks, then startDownload picks SD or internal storage.
 * fetchPlayUrlAndDownload then signs a request for the play URL, first fetching and storing a
 * server clock offset if none is saved. A successful response registers the download with
 * DownloadManager, records it in the download table, moves or fetches the lecture's PDF handout,
 * and refreshes the badge and list. List position is the shared index: lectures, chapterTitles and
 * chapterStartPositions are built together so that a row position maps straight into lectures.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.signature.MD5;
import com.evdanix.video.DialogActivity;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LeTVPlayUrlBean;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.Param;
import com.evdanix.video.bean.TimestampBean;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.cache.NewHasCacheActivity;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.LectureNotesManager;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.callback.DownloadCallback;
import com.evdanix.video.download.callback.DownloadObserver;
import com.evdanix.video.network.DuiaApiClient;
import com.evdanix.video.network.LetvApiClient;
import com.evdanix.video.utils.CacheDirUtils;
import com.evdanix.video.utils.CacheUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.VideoUtils;
import com.evdanix.video.videoplay.AspectRatioUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Every read from the host depends on source and a cast of the stored context, so one instance
 * serves a single host activity.
 */
public class VideoDownloadPopup extends PopupWindow {
    //list数据装载集合
    private List<Video.Lecture> lectures;
    /**
     * Header texts in chapter order, each "第N章：" followed by the chapter name; header row k
     * (counting from 0) shows entry k.
     */
    private List<String> chapterTitles;
    /**
     * Row position of each chapter header after the first, computed as i + 1 + lectures counted
     * through chapter i. With chapters of 3 and 2 lectures it holds 4 and 7. Row 0 is chapter 1's
     * header, rows 1–3 are its lectures, row 4 is chapter 2's header and rows 5–6 are its
     * lectures. The last entry lies past getCount and is never drawn.
     */
    private List<Integer> chapterStartPositions;

    /**
     * The host activity; later code casts it to VideoPlayActivity or NewHasCacheActivity according
     * to source, so it must be the matching one of those.
     */
    private Context activity;
    private Context appContext;
    private DownloadVideoDao downloadDbHelper;
    private ChapterDao chapterManager;
    private DownloadManager downloadManager;
    private String source;
    private LectureAdapter adapter;
    /**
     * Number of real lectures, excluding header rows; getCount adds chapterTitles.size() to it
     * when headers are shown.
     */
    private int lectureCount = 0;
    private List<Video.Chapters> chapters;
    /**
     * Copied from the stored user info in loadLectures and written into each new DownLoadVideo
     * row.
     */
    private int userId;
    /**
     * Copied from the host in loadLectures; when non-zero, only that chapter's data is loaded.
     */
    public int chapterId;
    String handoutDir;
    private int dicCodeId;//题库id
    private int courseId;//科目id
    private int skuId;//职业id
    private String dicCodeName;//题库的名称
    /**
     * Copied from the host's hasSdCard in the constructor and read only by startDownload.
     */
    private boolean hasSdCard = false;
    private String coursePicPath;//科目图片链接
    private String chapterName;
    private View contentView;
    private FrameLayout closeLayout;//关闭按钮
    public ListView listView;//列表容器
    private FrameLayout cacheHomeLayout;//缓存首页
    private TextView downloadNumText;//下载数量
    private TextView choosePathText;//选择缓存目录
    private TextView titleText;//标题栏名称
    private int popupHeight;//高度
    /**
     * Callback of the most recent network handout download; each such call in downloadHandout
     * replaces it.
     */
    DownloadCallback<ResponseBody> pdfDownloadCall;
    /**
     * Last row position that passed the header check in the click listener.
     */
    public int clickedPosition;

    //已经下载的position集合
    public List<Integer> downloadedPositions = new ArrayList<>();
    private UserVideoInfo userInfo;

    /**
     * Builds the window from download_pop, wires the close, cache-home and choose-path views to
     * the caller's listener, and loads the list. source must be non-null because equals is called
     * on it. "VideoPlay" means hostActivity is a VideoPlayActivity, and any other value means a
     * NewHasCacheActivity; a mismatch fails at the cast.
     */
    public VideoDownloadPopup(Activity hostActivity, View.OnClickListener l, String source) {
        super(hostActivity);
        this.activity = hostActivity;
        this.source = source;
        appContext = activity.getApplicationContext();
        downloadManager = DownloadService.getDownloadManager(appContext);
        lectures = new ArrayList<>();
        chapterTitles = new ArrayList<>();
        chapterStartPositions = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.download_pop, null);
        closeLayout = (FrameLayout) contentView.findViewById(R.id.pop_close_fl);
        listView = (ListView) contentView.findViewById(R.id.lv_download_video);
        cacheHomeLayout = (FrameLayout) contentView.findViewById(R .id.po_down_hcgl);
        downloadNumText = (TextView) contentView.findViewById(R.id.pop_down_num_tv);
        choosePathText = (TextView) contentView.findViewById(R.id.pop_down_choosepath_tv);
        titleText = (TextView) contentView.findViewById(R.id.pop_down_bar_title);
        //注册的事件
        closeLayout.setOnClickListener(l);
        cacheHomeLayout.setOnClickListener(l);
        choosePathText.setOnClickListener(l);
        // The badge shows the DownloadManager count as text capped at "99+": 42 shows "42", 150
        // shows "99+", and 0 hides it with INVISIBLE so the layout keeps its space.
        if (downloadManager.getDownloadCount() > 0) {
            downloadNumText.setVisibility(View.VISIBLE);
            if (downloadManager.getDownloadCount() > 99) {
                downloadNumText.setText("99+");
            } else {
                downloadNumText.setText(downloadManager.getDownloadCount() + "");
            }
        } else {
            downloadNumText.setVisibility(View.INVISIBLE);
        }
        //如果是从播放页面过来的则显示隐藏添加的结果集
        if (source.equals("VideoPlay")) {
            // From the player page the cache-home button replaces the title; from the cache page
            // the title is shown instead.
            cacheHomeLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            hasSdCard = ((VideoPlayActivity)activity).hasSdCard;

        } else {
            cacheHomeLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            hasSdCard = ((NewHasCacheActivity)activity).hasSdCard;
        }
        //动态设置高度
        if (source.equals("VideoPlay")) {
            // From the player page the height is the screen height minus the height
            // AspectRatioUtils returns for a 16:10 layout; elsewhere it is the screen height minus
            // the status bar.
            popupHeight = CommonUtils.getScreenHeight(hostActivity) - AspectRatioUtils.getLayoutParams(appContext, 16, 10).height;
        } else {
            popupHeight = CommonUtils.getScreenHeight(hostActivity) - CommonUtils.getStatusBarHeight(hostActivity);
        }
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        setFocusable(true);
        // setOutsideTouchable lets the window receive touches that land outside its bounds.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // DAOs are bound before loadLectures so the adapter can read download states as soon as
        // rows are drawn.
        bindActivityData();
        loadLectures();
    }

    /**
     * Takes the download-table DAO and the chapter DAO from the host. fetchPlayUrlAndDownload and
     * getView use them, so this must run before any row is drawn or clicked.
     */
    private void bindActivityData() {
        if ("VideoPlay".equals(source)) {
            downloadDbHelper = ((VideoPlayActivity) activity).downloadVideoDao;
            chapterManager   = ((VideoPlayActivity) activity).videoDataManager;
        } else {
            downloadDbHelper = ((NewHasCacheActivity) activity).downloadVideoDao;
            chapterManager   = ((NewHasCacheActivity) activity).videoDataManager;
        }
    }

    /**
     * Appends to lectures, chapterTitles and chapterStartPositions, then installs a new adapter
     * and click listener. It never clears the lists, so calling it again without clearing them
     * first duplicates rows. The stored user info is dereferenced at once, so it must be present.
     */
    public void loadLectures() {
        userInfo = UserDbManager.getInstance().getUserInfo(activity);
        userId = userInfo.getUserId();
        adapter = new LectureAdapter();
        if ("VideoPlay".equals(source)) {
            chapterId = ((VideoPlayActivity) activity).chapterId;
        } else {
            chapterId = ((NewHasCacheActivity) activity).chapterId;
        }
        lectureCount = 0;
        // Chapter mode loads the full course's chapters, or only those returned for chapterId when
        // it is non-zero.
        if (userInfo.isShowChapterName()) {
            chapters = new ArrayList<Video.Chapters>();
            chapters = ChapterDao.getInstance().getVideo(activity, userInfo).getChapters();
            if (chapterId != 0) {
                chapters = ChapterDao.getInstance().getChapters(activity, chapterId);
            }
            // Each chapter is expected to hold at least one lecture, because its first lecture is
            // read as the header placeholder.
            for (int i = 0; i < chapters.size(); i++) {
                lectureCount += chapters.get(i).lectures.size();
                // lectureCount already includes chapter i's lectures here, and i + 1 headers
                // precede this point, so the sum is where the next chapter's header row falls.
                chapterStartPositions.add(i + 1 + lectureCount);

                for (int j = 0; j < chapters.get(i).lectures.size(); j++) {
                    Log.e("Pop_download","lectureName +++++++++++++:"+chapters.get(i).lectures.get(j).lectureName);
                }
                chapterTitles.add("第" + (i + 1) + "章：" + chapters.get(i).chapterName);
                if (userInfo != null && userInfo.isShowChapterName()) {
                    // Placeholder for the header row. It is never drawn as a lecture, but it keeps
                    // lectures.get(position) aligned with list positions.
                    lectures.add(chapters.get(i).lectures.get(0));
                }
                lectures.addAll(chapters.get(i).lectures);
            }
        } else {
            // Flat mode has one row per lecture and no headers; a null list leaves lectureCount at
            // 0, so no rows are shown.
            List<Video.Lecture> ls = ChapterDao.getInstance().getVideo(activity, userInfo).getLectures();
            if (ls != null) {
                lectures.clear();
                lectures.addAll(ls);
                lectureCount = lectures.size();
            }
        }
        //为结果集合赋值
        listView.setAdapter(adapter);
        //结果集的点击事件处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //章节标题条目不响应点击
                if (userInfo != null && userInfo.isShowChapterName()) {
                    if (position == 0) {
                        return;
                    } else {
                        for (int i = 0; i < chapterStartPositions.size(); i++) {
                            if (chapterStartPositions.get(i) == position) {
                                return;
                            }
                        }
                    }
                }
                clickedPosition = position;
                //网络判断
                boolean networkOk = CommonUtils.isNetworkAvailable(activity);
                if(networkOk){
                    //获取当前是wifi还是3g/4g
                    String netType = CommonUtils.getNetworkType(activity);
                    //缓存逻辑
                    //wifi && 2g/3g/4g可缓存时直接跳转
                    if("WIFI".equals(netType)||SpUtils.getBoolean(activity, "isgoonvideo", false) || SpUtils.getBoolean(activity, "is_start_234cache", false)){
                            //保证视频为VIP时，非vip用户不能下载（分type==0的 跳过判断）
                            if (lectures.get(position).getType() == 0 || (lectures.get(position).getType() != 0 && userInfo.isVipUser())) {
                                startDownload(position);
                            } else {
                                //非vip用户提示开通vip
                                ToastUtils.showToast(activity, "vip视频，非vip用户暂不提供下载，请开通会员下载", Toast.LENGTH_SHORT);
                            }
                    }else if(!SpUtils.getBoolean(activity, "is_start_234cache", false)){
                        //不可以缓存打开dialog
                        openDialogActivity();
                    }
                }else{
                    // Without a network only a long toast appears; nothing is queued.
                    Toast.makeText(activity, activity.getString(R.string.ssx_no_net), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Rebuilds the list from the stored course data, for instance after the course was fetched
     * again. loadLectures appends, so the lists are emptied first.
     */
    public void refreshList() {
        // Clearing all three lists together keeps rows, titles and header positions aligned when
        // loadLectures refills them.
        lectures.clear();
        chapterTitles.clear();
        chapterStartPositions.clear();
        loadLectures();
    }

    //缓存点击事件的方法体
    public void startDownload(int position){
        // hasSdCard is copied from the host activity's hasSdCard. When it is false, the file always
        // goes to internal storage.
        if (hasSdCard) {
            // When storage is ready, SD is used only if NetworkUtils.isSdCardPreferred is true.
            // When storage is not ready, the host's onStorageUnavailable handles it and nothing is
            // downloaded.
            if (NetworkUtils.isStorageReady(activity)) {
                if (NetworkUtils.isSdCardPreferred(activity)) {
                    fetchPlayUrlAndDownload(lectures.get(position), true, position);
                } else {
                    fetchPlayUrlAndDownload(lectures.get(position), false, position);
                }
            } else {
                if("VideoPlay".equals(source)){
                    ((VideoPlayActivity)activity).onStorageUnavailable();
                }else{
                    ((NewHasCacheActivity) activity).onStorageUnavailable();
                }
            }
        } else {
            fetchPlayUrlAndDownload(lectures.get(position), false, position);
        }
    }
    /**
     * 使用dialogActivity的方法体
     */
    public void openDialogActivity() {
        // Starts DialogActivity on top of the host; nothing here dismisses the popup.
        Intent intent = new Intent(activity,DialogActivity.class);
        activity.startActivity(intent);
    }
    /**
     * 刷新下载数量与列表
     */
    public void refreshDownloadCount() {
        // Uses the same badge rule as the constructor ("99+" above 99, hidden at 0), then redraws
        // rows so download states read from the table are current.
        if (downloadNumText != null) {
            if (downloadManager.getDownloadCount() > 0) {
                downloadNumText.setVisibility(View.VISIBLE);
                if (downloadManager.getDownloadCount() > 99) {
                    downloadNumText.setText("99+");
                } else {
                    downloadNumText.setText(downloadManager.getDownloadCount() + "");
                }
            } else {
                downloadNumText.setVisibility(View.INVISIBLE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs in two asynchronous steps: a signed request for the play URL, then local bookkeeping
     * when the response arrives. It returns silently if the lecture lacks a uuid or video id, and
     * defers to fetchTimestampThenRequest when no clock offset is stored. The lecture parameter
     * only supplies the request ids; the bookkeeping rereads lectures.get(position), so the list
     * must not be rebuilt while the request is pending.
     */
    private void fetchPlayUrlAndDownload(final Video.Lecture lecture, final boolean isSD, final int position) {
        String uuid = lecture.getLsUuId();
        String videoId = lecture.getLsVideoId();

        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(videoId)) {
            return;
        }

        ArrayList<Param> params = new ArrayList<Param>();
        Param puuid = new Param("user", uuid);
        Param pvudeoId = new Param("video", videoId);
        Param ptype = new Param("vtype", "mp4");

        // "letimestamp" holds local time minus server time in milliseconds. A stored 0 is treated
        // as absent, so an offset of exactly zero also triggers a refetch.
        long timestamp = SpUtils.getLong(activity, "letimestamp", 0L);
        if (timestamp == 0) {
            fetchTimestampThenRequest(lecture, isSD, position);
            return;
        }
        // ts is the server time in seconds: the current local time minus the offset. Example: an
        // offset of 10,000 ms and a current time of 1,500,000 ms give ts = 1,490,000 / 1000 =
        // 1490.
        int ts = (int) ((System.currentTimeMillis() - timestamp) / 1000);

        Param pts = new Param("ts", ts);

        params.add(puuid);
        params.add(pvudeoId);
        params.add(ptype);
        params.add(pts);

        // Keys sorted ascending by String.compareTo come out as ts, user, video, vtype ("video"
        // sorts before "vtype" because 'i' < 't').
        Collections.sort(params, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareParams((Param) lhs, (Param) rhs);
            }

            public int compareParams(Param lhs, Param rhs) {
            /* 正序排列 */
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });

        StringBuffer signatureRequestString = new StringBuffer();
        // The signature input is each key followed by its value, with no separators. For example,
        // ts=1490, user=u1 and video=v1 give "ts1490useru1videov1vtypemp4". A key string chosen by
        // VideoConstants.defaultPageIndex is appended, and MD5.GetMD5Code of the result is sent as
        // the last request argument.
        for (Param p : params) {
            signatureRequestString.append(p.getKey() + p.getValue());
        }

        if (VideoConstants.defaultPageIndex == 1){
            signatureRequestString.append("YOUR_LETV_SECRET_KEY_A");
        } else {
            signatureRequestString.append("YOUR_LETV_SECRET_KEY_B");
        }

        String hex = MD5.GetMD5Code(signatureRequestString.toString());
        LetvApiClient.getLetvService()
                .getPlayUrl(uuid, videoId, "mp4", ts, hex)
                .enqueue(new Callback<LeTVPlayUrlBean>() {
                    @Override
                    public void onResponse(Call<LeTVPlayUrlBean> call, Response<LeTVPlayUrlBean> response) {
                        // A null body or a non-zero code drops the response without any message.
                        if(response.body()!=null){
                            LeTVPlayUrlBean letvResponse = response.body();
                            if (letvResponse.getCode() == 0) {
                                // Reads video_2's main_url and decodes it with
                                // android.util.Base64, using the flags value passed, to get the
                                // download URL.
                                String url = letvResponse.getData().getVideo_list().getVideo_2().getMain_url();
                                String videoUrl = new String(Base64.decode(url, 64));
                                //缓存录播 ：将录播的参数复制 然后缓存
                                if ("VideoPlay".equals(source)) {
                                    dicCodeId = ((VideoPlayActivity) activity).dicCodeId;
                                    courseId  = ((VideoPlayActivity) activity).courseId;
                                    skuId     = ((VideoPlayActivity) activity).skuId;
                                    dicCodeName = ((VideoPlayActivity) activity).dicCodeName;
                                    coursePicPath = ((VideoPlayActivity) activity).coverUrl;
                                } else {
                                    courseId      = ((NewHasCacheActivity) activity).courseId;
                                    dicCodeId     = ((NewHasCacheActivity) activity).dicCodeId;
                                    skuId         = ((NewHasCacheActivity)activity).skuId;
                                    dicCodeName   = ((NewHasCacheActivity)activity).dicCodeName;
                                    coursePicPath = ((NewHasCacheActivity)activity).coursePicPath;
                                }
                                //判断缓存权限：1.当前的题库id和课程id
                                boolean hasAccessPermission = VideoUtils.getInstance().checkDownloadPermission(activity, dicCodeId, courseId);
                                if (hasAccessPermission) {
                                    //根据position获取lecture
                                    Video.Lecture lecture = lectures.get(position);
                                    String downloadId            = String.valueOf(lecture.id);
                                    String lsVideoUrl            = lecture.videoUrl;
                                    String lsUuId                = lecture.getLsUuId();
                                    String lsVideoId             = lecture.getLsVideoId();
                                    CacheDirUtils.checkVideoUrl(lsVideoUrl);
                                    String lectureName           = lecture.lectureName;
                                    ToastUtils.showToast(activity, "点击的条目名字是：" + lectureName, Toast.LENGTH_SHORT);
                                    String lectureHandoutsUrl    = lecture.getLectureHandoutsUrl();
                                    String videoSize             = lecture.videoSize;
                                    int duiaId = lecture.id;
                                    // -1 is only a starting value; before it is read it is
                                    // replaced by addNewDownload's result, or by 0 when a
                                    // DbException is caught.
                                    int code = -1;
                                    boolean netOk = CommonUtils.isNetworkAvailable(activity);
                                    //网络不可用时提示
                                    if (!netOk) {
                                        ToastUtils.showToast(activity, activity.getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
                                    } else {
                                        boolean downLoadPathIsSD = isSD == true ? true : false;
                                        // The file path is the directory CacheDirUtils gives for
                                        // this lecture and storage choice plus "/" + lecture id +
                                        // ".mp4"; for example, id 305 gives ".../305.mp4".
                                        String downLoadPath = downLoadPathIsSD ? CacheDirUtils.getDownloadDir(activity, lecture, downLoadPathIsSD) + "/" + downloadId + ".mp4" : CacheDirUtils.getDownloadDir(activity, lecture, downLoadPathIsSD) + "/" + downloadId + ".mp4";

                                        //创建目录
                                        CacheDirUtils.createDirs(downLoadPath);
                                        Log.e("Pop_download","getLeDownloadUrl downloadpath :"+downLoadPath+" videourl："+videoUrl+" sku："+skuId+" userid："+userId);
                                        //下载逻辑
                                        try {
                                            // The result is handled below: 1 means added, 2 takes
                                            // the already-present branch, and any other value,
                                            // including 0 from a DbException, shows the exception
                                            // toast.
                                            code = downloadManager.addNewDownload(downloadId, downloadId, videoUrl, lectureName, downLoadPath, true, false, null, lectureHandoutsUrl,String.valueOf(dicCodeId), skuId, dicCodeId,courseId,dicCodeName,coursePicPath,videoSize);
                                        } catch (DbException e) {
                                            LogUtils.e(e.getMessage(), e);
                                            code = 0;
                                        }
                                        //返回code 1标示添加成功
                                        if (code == 1) {
                                            ToastUtils.showToast(activity, "成功添加到缓存列表~", Toast.LENGTH_SHORT);
                                            //存入数据库
                                            if (!downloadDbHelper.exists(Integer.valueOf(downloadId))) {
                                                DownLoadVideo video = new DownLoadVideo();
                                                video.setDuiaId(duiaId);
                                                video.setTitle(lectureName);
                                                video.setSkuId(skuId);
                                                video.setDiccodeId(dicCodeId);
                                                video.setDiccodeName(dicCodeName);
                                                video.setCourseId(courseId);
                                                video.setVideoSize(videoSize);
                                                video.setVideoPath(lsVideoUrl);
                                                video.setLecturePath(lectureHandoutsUrl);
                                                video.setUserId(userId);
                                                video.setIsSavedSD(isSD);
                                                video.setFilePath(downLoadPath);
                                                video.setUu(lsUuId);
                                                video.setVu(lsVideoId);
                                                video.setDownloadState("false");
                                                video.setChapterId(lecture.getChapterId());
                                                video.setCoursePicPath(coursePicPath);

                                                // With chapter headers on, the chapter id and name
                                                // also come from chapterManager.
                                                // getChapterByLectureId must find a chapter for this
                                                // lecture id, because its result is dereferenced.
                                                if (userInfo.isShowChapterName()) {
                                                    int chapId = chapterManager.getMyChapterId(lecture, activity);
                                                    chapterName = chapterManager.getChapterByLectureId(activity, duiaId).getChapterName();
                                                    video.setMyChapterId(chapId);
                                                    video.setChapterName(chapterName);
                                                }
                                                video.setVideoLength(lectures.get(position).videoLength);
                                                video.setStudyNum(lectures.get(position).studyNum);
                                                downloadDbHelper.insert(video);
                                            }
                                            //总的逻辑 在添加成功的逻辑之后添加讲义缓存和集合添加
                                            Log.e("Pop_download","getLeDownloadUrl 成功添加缓存 position:"+position);
                                            // The handout download and position bookkeeping run
                                            // only when code is 1.
                                            downloadHandout(position);
                                            //把它加入到已下载列表中
                                            downloadedPositions.add(position);
                                            //保存已下载列表总数
                                            SpUtils.putInt(activity, "downloadsize", downloadedPositions.size());
                                        } else if (code == 2){
                                            // Code 2: isDownloaded chooses between the
                                            // cache_video_down and cache_video_exits messages.
                                            if (downloadDbHelper.isDownloaded(Integer.valueOf(downloadId))) {
                                                ToastUtils.showToast(activity, activity.getString(R.string.cache_video_down), Toast.LENGTH_SHORT);
                                            } else {
                                                ToastUtils.showToast(activity, activity.getString(R.string.cache_video_exits), Toast.LENGTH_SHORT);
                                            }
                                        } else {
                                            ToastUtils.showToast(activity, activity.getString(R.string.cache_video_exception), Toast.LENGTH_SHORT);
                                        }

                                        //小于500m弹出提示
                                        if (isSD) {
                                            if (CacheUtils.getSdCardFreeSpace(activity) < 500) {
                                                ToastUtils.showToast(activity, activity.getString(R.string.cache_size_less_500), Toast.LENGTH_LONG);
                                            }
                                        } else {
                                            if (CacheUtils.getInternalFreeSpace() < 500) {
                                                ToastUtils.showToast(activity, activity.getString(R.string.cache_size_less_500), Toast.LENGTH_LONG);
                                            }
                                        }
                                        //刷新下载数量的显示
                                        if (downloadNumText != null) {
                                            if (downloadManager.getDownloadCount() > 0) {
                                                downloadNumText.setVisibility(View.VISIBLE);
                                                if (downloadManager.getDownloadCount() > 99) {
                                                    downloadNumText.setText("99+");
                                                } else {
                                                    downloadNumText.setText(downloadManager.getDownloadCount() + "");
                                                }
                                            } else {
                                                downloadNumText.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LeTVPlayUrlBean> call, Throwable throwable) {
                        // Failure is only logged; there is no toast and no retry.
                        Log.e("Pop_download","throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * Fetches the server time, stores local minus server milliseconds under "letimestamp", and
     * calls fetchPlayUrlAndDownload again, which now finds the offset. Example: local 1,000,000
     * and server 990,000 store 10,000. A null body, a non-zero state or a failure ends silently,
     * so the click has no visible effect.
     */
    private void fetchTimestampThenRequest(final Video.Lecture lecture, final boolean isSD, final int position) {
        DuiaApiClient.getApiService(activity).getTimestamp().enqueue(new Callback<BaseModle<TimestampBean>>() {
            @Override
            public void onResponse(Call<BaseModle<TimestampBean>> call, Response<BaseModle<TimestampBean>> response) {
                BaseModle<TimestampBean> timestampResponse = response.body();
                if (timestampResponse != null && timestampResponse.getState() == 0) {
                    //后台时间戳
                    long timestamp = timestampResponse.getResInfo().getTimestamp();
                    //本地当前时间戳
                    long localtimestamp = System.currentTimeMillis();
                    //保存本地时间戳与后台时间戳的差值
                    SpUtils.putLong(activity, "letimestamp", (localtimestamp - timestamp));
                    fetchPlayUrlAndDownload(lecture, isSD, position);
                }
            }

            @Override
            public void onFailure(Call<BaseModle<TimestampBean>> call, Throwable throwable) {

            }
        });

    }

    /**
     * 课程列表的适配器
     */

    private class LectureAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        /**
         * Rows map one-to-one onto lectures by position. Type 0 rows are chapter headers and type
         * 1 rows are lectures. Rows are inflated with the host context's inflater.
         */
        private LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Example: chapters of 3 and 2 lectures give 5 + 2 = 7 rows, positions 0–6.
            if (userInfo != null && userInfo.isShowChapterName()) {
                return lectureCount + chapterTitles.size();
            }
            return lectureCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for position 0 and for any header position, and 1 otherwise; in flat mode
            // every row is 1.
            int type = 1;
            if (userInfo != null && userInfo.isShowChapterName()) {
                if (position == 0) {
                    type = 0;
                } else {
                    for (int i = 0; i < chapterStartPositions.size(); i++) {
                        if (position == chapterStartPositions.get(i)) {
                            type = 0;
                            return type;
                        }
                    }
                }
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Reports only header rows (type 0) as pinned to PinnedSectionListView.
            return viewType == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LectureViewHolder lectureViewHolder = null;
            ChapterViewHolder chapterViewHolder = null;
            int viewType = getItemViewType(position);
            // With two view types, ListView hands back only a recycled view of the same type, so
            // the tag is cast to the matching holder.
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        chapterViewHolder = new ChapterViewHolder();
                        convertView = inflater.inflate(R.layout.download_title_lv_item, parent, false);
                        chapterViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
                        convertView.setTag(chapterViewHolder);
                        break;
                    case 1:
                        lectureViewHolder = new LectureViewHolder();
                        convertView = inflater.inflate(R.layout.download_lv_item, parent, false);
                        lectureViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
                        lectureViewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_show_downloadCacheState);
                        lectureViewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_video_state_1);
                        lectureViewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_download_size);
                        convertView.setTag(lectureViewHolder);
                        break;
                }
            } else {
                switch (viewType) {
                    case 0:
                        chapterViewHolder = (ChapterViewHolder) convertView.getTag();
                        break;
                    case 1:
                        lectureViewHolder = (LectureViewHolder) convertView.getTag();
                        break;
                }
            }
            switch (viewType) {
                case 0:
                    // Position 0 shows title 0; a position equal to chapterStartPositions.get(i)
                    // shows title i + 1. For example, row 4 with starts [4, 7] shows title 1.
                    if (position == 0) {
                        chapterViewHolder.titleView.setText(chapterTitles.get(0));
                    } else {
                        for (int i = 0; i < chapterStartPositions.size(); i++) {
                            if (position == chapterStartPositions.get(i)) {
                                chapterViewHolder.titleView.setText(chapterTitles.get(i + 1));
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    lectureViewHolder.titleView.setText(lectures.get(position).lectureName);
                    // State string from the download table for this lecture id: "" or "1" shows
                    // the size, "true" shows "已缓存", and "false" shows "下载中". Any other value
                    // leaves the recycled view's visibility as it was.
                    String state = downloadDbHelper.getDownloadState(lectures.get(position).getId());
                    // Watched styling requires a user id above 0 and an UploadBean with isFinish
                    // 1. Every other case sets the unwatched icon and color, which also resets
                    // recycled rows.
                    if(userInfo.getUserId() > 0){
                        UploadBean upbean = UploadDao.getInstance().getUploadBean(lectures.get(position).getId(), userInfo.getUserId(), activity);
                        if (upbean != null) {
                            if (upbean.getIsFinish() == 1) {
                                lectureViewHolder.stateIcon.setImageResource(R.drawable.xiazai_1_3x);
                                lectureViewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.pop_down_videoname_yikan_tv));
                            } else {
                                lectureViewHolder.stateIcon.setImageResource(R.drawable.xiazai_2_3x);
                                lectureViewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.pop_down_videoname_weikan_tv));
                            }
                        }else{
                            lectureViewHolder.stateIcon.setImageResource(R.drawable.xiazai_2_3x);
                            lectureViewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.pop_down_videoname_weikan_tv));
                        }
                    }else{
                        lectureViewHolder.stateIcon.setImageResource(R.drawable.xiazai_2_3x);
                        lectureViewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.pop_down_videoname_weikan_tv));
                    }

                    if ("".equals(state)) {
                        lectureViewHolder.stateView.setVisibility(View.GONE);
                        lectureViewHolder.sizeView.setVisibility(View.VISIBLE);
                    } else if ("true".equals(state)) {
                        lectureViewHolder.stateView.setVisibility(View.VISIBLE);
                        lectureViewHolder.sizeView.setVisibility(View.GONE);
                        lectureViewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.video_state_yilixian_bg));
                        lectureViewHolder.stateView.setText("已缓存");
                    } else if ("false".equals(state)) {
                        lectureViewHolder.stateView.setVisibility(View.VISIBLE);
                        lectureViewHolder.sizeView.setVisibility(View.GONE);
                        lectureViewHolder.stateView.setText("下载中");
                        lectureViewHolder.stateView.setTextColor(activity.getResources().getColor(R.color.video_state_dowing_bg));
                    } else if ("1".equals(state)) {
                        lectureViewHolder.stateView.setVisibility(View.GONE);
                        lectureViewHolder.sizeView.setVisibility(View.VISIBLE);
                    }

                    // An empty size hides the size view, overriding the state branch above.
                    if (TextUtils.isEmpty(lectures.get(position).getVideoSize())) {
                        lectureViewHolder.sizeView.setVisibility(View.GONE);
                    }
                    break;
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click listener indexes lectures directly instead.
            return position;
        }
    }

    /**
     * Cached views of a lecture row, stored as the row's tag.
     */
    private class LectureViewHolder {
        TextView titleView;
        TextView stateView;
        ImageView stateIcon;
        TextView sizeView;
    }

    /**
     * Cached title view of a header row, stored as the row's tag.
     */
    private class ChapterViewHolder {
        TextView titleView;
    }

    /**
     * Makes the lecture's PDF handout available under handoutDir as lecture id + ".pdf". If a
     * LectureNotes record says the handout is cached, the cached file is copied there, deleted and
     * the record updated. Otherwise the handout is downloaded and a new record is saved.
     */
    public void downloadHandout(int position) {
        //数据库中的讲义是否存在（是否已经缓存成功）
        handoutDir = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/files/lecture/";
        LectureNotes notes = LectureNotesManager.getInstance().getLectureNotes(activity, lectures.get(position).getId());
        if (notes != null && notes.isCache()) {
            //讲义查询之后为true 将下载的缓存路径下的讲义存放到 保存路径下
            FileUtils.copyFile(notes.getCachPath(), handoutDir + String.valueOf(lectures.get(position).getId()) + ".pdf");
            //文件写入之后 删除缓存路径下的讲义
            FileUtils.deleteFile(notes.getCachPath());
            //重新设置notes的缓存路径
            notes.setCachPath("");
            notes.setSavePath(handoutDir + String.valueOf(lectures.get(position).getId()) + ".pdf");
            notes.setSave(true);//是否存在本地
            notes.setCache(false);//是否缓存
            LectureNotesManager.getInstance().updateLectureNotes(activity, notes);
        } else {
            Observable<ResponseBody> handoutRequest = DuiaApiClient.getTuService(activity).downloadVideoFile(
                    lectures.get(position).getLectureHandoutsUrl());
            // writeToFile is inherited from DownloadCallback, which receives handoutDir and the
            // file name; position is read against lectures when the download completes.
            this.pdfDownloadCall = new DownloadCallback<ResponseBody>(handoutDir, String.valueOf(lectures.get(position).id) + ".pdf") {
                @Override
                public void onSuccess(ResponseBody result) {
                    saveHandout(result);
                }

                public void saveHandout(ResponseBody ls) {
                    if (ls != null) {
                        writeToFile(ls);
                        // The new record marks the handout as saved rather than cached and points
                        // at the path the file was written to.
                        LectureNotes notes = new LectureNotes();
                        notes.setCache(false);//这个是是否缓存讲义的判断
                        notes.setSave(true);//是否存在本地
                        notes.setId(lectures.get(position).getId());
                        notes.setSavePath(handoutDir + String.valueOf(lectures.get(position).id) + ".pdf");
                        notes.setCachPath("");
                        notes.setChapterid(lectures.get(position).getChapterId());
                        notes.setCourseId(lectures.get(position).getCourseId());
                        notes.setLectureName(lectures.get(position).getLectureName());
                        LectureNotesManager.getInstance().saveLectureNotes(activity, notes);
                    }
                }

                @Override
                public void onProgress(long totalSize, long currentSize) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(Throwable e) {
                    //讲义下载失败时
                    Log.e("Pop_download","e:"+e.toString());
                }
            };
            // Both the request and the write run on Schedulers.io(), so the callbacks above run
            // off the main thread.
            handoutRequest.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new DownloadObserver(pdfDownloadCall));
        }
    }

}
