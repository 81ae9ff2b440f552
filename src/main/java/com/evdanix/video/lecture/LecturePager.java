/*
 * Shows the handout PDF of the current lecture as one page of the video player's chapter pager.
 * createView inflates the layout and calls loadUserData, which fills chapters and then calls
 * loadLectures. loadLectures builds the lecture list, finds the lecture being played and looks up
 * its LectureNotes record. A cached or saved file is shown at once; with no record, the PDF is
 * downloaded on an IO thread, written to the cache directory and recorded, then shown on the main
 * thread. The loading, error and network-failure views are toggled around each outcome.
 */
package com.evdanix.video.lecture;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseChapterPage;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.LectureNotesManager;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.download.callback.DownloadCallback;
import com.evdanix.video.download.callback.DownloadObserver;
import com.evdanix.video.network.DuiaApiClient;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.UrlUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.tencent.mars.xlog.Log;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class LecturePager extends BaseChapterPage implements OnLoadCompleteListener, OnPageChangeListener {

    /**
     * 默认第几节
     */
    public int lectureIndex = 0;
    /**
     * 课程讲义pdf 展示
     */
    private PDFView pdfView;
    /**
     * 页码
     */
    private int currentPage = 0;
    /**
     * 当前节id
     */
    public String currentLectureId;
    /**
     * 所有节
     */
    public List<Video.Lecture> lectures;
    /**
     * 当前节数
     */
    private int chapterId;
    /**
     * 用户信息
     */
    private UserVideoInfo userVideoInfo;
    /**
     * 缓存地址
     */
    String cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache/lecture/";
    /**
     * Reassigned on each download; the doOnNext step reads this field when the response arrives.
     */
    DownloadCallback<ResponseBody> downloadCallback;

    /**
     * 网络失败 Img
     */
    private ImageView connErrorImg;

    /**
     * Shown while lectures are resolved or a PDF is fetched.
     */
    private LinearLayout loadingLayout;

    /**
     * Shown for an empty lecture list, a missing handout URL, a failed download and a missing
     * file.
     */
    private LinearLayout errorLayout;

    private TextView failText;

    /**
     * The views are only created later in createView, so loadLectures and setLectureIndex need
     * createView to have run first.
     */
    public LecturePager(Context context) {
        super(context);
    }

    private View pageView;

    /**
     * loadLectures overwrites the value set here whenever the played video id matches a lecture in
     * the list.
     */
    public void setLectureIndex(int lectureIndex) {
        this.lectureIndex = lectureIndex;
        loadLectures();
    }

    @Override
    public View createView() {
        // The views must be found before loadUserData runs, because loadLectures changes their
        // visibility at once.
        pageView = View.inflate(context, R.layout.viewpager_lecture, null);
        pdfView = (PDFView) pageView.findViewById(R.id.pdfView);
        connErrorImg = (ImageView) pageView.findViewById(R.id.conn_error_img);
        loadingLayout = (LinearLayout) pageView.findViewById(R.id.loading);
        errorLayout = (LinearLayout) pageView.findViewById(R.id.error);
        failText = (TextView) pageView.findViewById(R.id.tv_fail);

        loadUserData();
        return pageView;
    }

    /**
     * 加载节
     */
    public void loadLectures() {

        lectures = new ArrayList<Video.Lecture>();
        loadingLayout.setVisibility(View.VISIBLE);
        // With chapter names shown, lectures come from chapters. Each chapter's first lecture is
        // added, then its whole list, so a chapter with lectures 7 and 8 gives the entries 7, 7,
        // 8.
        if (userVideoInfo.isShowChapterName()) {
            for (int i = 0; i < chapters.size(); i++) {
                lectures.add(chapters.get(i).lectures.get(0));
                lectures.addAll(chapters.get(i).lectures);
            }
        } else {
            List<Video.Lecture> lectureList;
            // Otherwise the flat lecture list from the user's chapter info is used; a null list
            // leaves lectures empty.
            lectureList = ChapterDao.getInstance().getChapterInfo(context, userVideoInfo).getLectures();
            if (lectureList != null) {
                lectures.addAll(lectureList);
            }
        }

        currentLectureId = ((VideoPlayActivity) context).getVideoId();
        // The last matching position wins, so with entries 7, 7, 8 and current id "7" lectureIndex
        // becomes 1. With no match, lectureIndex keeps its earlier value.
        for (int i = 0; i < lectures.size(); i++) {
            if (currentLectureId.equals(String.valueOf(lectures.get(i).id))) {
                lectureIndex = i;
            }
        }

        if (lectures.size() > 0) {
            LectureNotesManager lectureNotesManager = LectureNotesManager.getInstance();
            LectureNotes lectureNotes = lectureNotesManager.getNotes(context, lectures.get(lectureIndex).getId());
            if (lectureNotes != null) {
                // A cached file is preferred over a saved one. A record that is neither leaves the
                // loading view shown.
                if (lectureNotes.isCache()) {
                    Log.e("NewLecturePager", "cache lecturepath:" + lectureNotes.getCachPath());
                    showPdf(lectureNotes.getCachPath());
                } else if (lectureNotes.isSave()) {
                    Log.e("NewLecturePager", "save lecturepath:" + lectureNotes.getSavePath());
                    showPdf(lectureNotes.getSavePath());
                }
            } else {
                // Without a connection only the network error image is shown; errorLayout is kept
                // for content failures.
                if(CommonUtils.isNetworkConnected(context)){
                    loadingLayout.setVisibility(View.VISIBLE);
                    downloadPdf();
                }else{
                    loadingLayout.setVisibility(View.GONE);
                    connErrorImg.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    pdfView.setVisibility(View.GONE);
                }
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }
    }

    private void downloadPdf() {
        // An empty or null handout URL skips the request and shows the error layout.
        if (!TextUtils.isEmpty(lectures.get(lectureIndex).getLectureHandoutsUrl())) {
            String lectureUrl;
            // The full URL depends on VideoConstants. When defaultPageIndex is 2, the stored value
            // is encoded by UrlUtils as it is; otherwise it is appended to one of two fixed base
            // addresses chosen by defaultRetryCount.
            if (VideoConstants.defaultPageIndex == 2) {
                lectureUrl = UrlUtils.encodeUrl(lectures.get(lectureIndex).getLectureHandoutsUrl());
            } else {
                if (VideoConstants.defaultRetryCount == 3)
                    lectureUrl = "http://files-alt.example/" + lectures.get(lectureIndex).getLectureHandoutsUrl();
                else
                    lectureUrl = "http://files.example/" + lectures.get(lectureIndex).getLectureHandoutsUrl();
            }
            Log.e("NewLecturePager", "getLecturePdf lectureUrl:" + lectureUrl);
            // Recomputed here with the same value as the field initializer.
            cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache/lecture/";

            // The lecture is taken when the request is made; lectures and lectureIndex may change
            // before the answer arrives.
            final Video.Lecture lecture = lectures.get(lectureIndex);
            final Observable<ResponseBody> observable = DuiaApiClient.getTuService(context).downloadVideoFile(lectureUrl);
            // The callback gets the cache directory and file name, so lecture id 42 is written to
            // cacheDir + "42.pdf", the same path onSuccess opens.
            downloadCallback = new DownloadCallback<ResponseBody>(cacheDir, lecture.id + ".pdf") {
                @Override
                public void onProgress(long bytesRead, long contentLength) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(ResponseBody responseBody) {
                    // Runs on the main thread after doOnNext has written the file and saved the
                    // notes record.
                    showPdf(cacheDir + lecture.id + ".pdf");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("NewLecturePager", "getLecturePdf onError:" + e.toString());
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    connErrorImg.setVisibility(View.GONE);
                    pdfView.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            };

            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnNext(new Action1<ResponseBody>() {
                        @Override
                        public void call(ResponseBody responseBody) {
                            // A null body saves nothing, so the next load finds no notes record
                            // and downloads again. The body is written here, off the main thread;
                            // DownloadObserver then calls onSuccess on the main thread to show it.
                            // The saved record marks the file as cached, which lets loadLectures
                            // open it later without a request.
                            if (responseBody != null) {
                                downloadCallback.writeToFile(responseBody);
                                LectureNotesManager lectureNotesManager = LectureNotesManager.getInstance();
                                LectureNotes notes = new LectureNotes();
                                notes.setCache(true);
                                notes.setSave(false);
                                notes.setId(lecture.getId());
                                notes.setCachPath(cacheDir + lecture.id + ".pdf");
                                notes.setChapterid(lecture.getChapterId());
                                notes.setCourseId(lecture.getCourseId());
                                notes.setLectureName(lecture.getLectureName());
                                lectureNotesManager.saveNotes(context, notes);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DownloadObserver(downloadCallback));
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            connErrorImg.setVisibility(View.GONE);
            pdfView.setVisibility(View.GONE);
        }
    }

    private void showPdf(String path) {
        // An empty path shows the error layout instead of opening the viewer.
        if (TextUtils.isEmpty(path)) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            connErrorImg.setVisibility(View.GONE);
            pdfView.setVisibility(View.GONE);
        } else {
            File pdf = new File(path);
            // A path from a notes record may point to a file that no longer exists, so existence
            // is checked before loading.
            if (pdf.exists()) {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                connErrorImg.setVisibility(View.GONE);
                pdfView.setVisibility(View.VISIBLE);
                // defaultPage uses currentPage, which is not reset between lectures, so a newly
                // loaded file opens at the page number last viewed.
                pdfView.fromFile(pdf)
                        .defaultPage(currentPage)
                        .onPageChange(LecturePager.this)
                        .enableAnnotationRendering(true)
                        .onLoad(LecturePager.this)
                        .load();
            }else{
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                connErrorImg.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Kept so the next showPdf call reopens at this page.
        currentPage = page;
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.e("loadComplete", "nbPages:" + nbPages);
    }

    /**
     * 加载用户信息
     */
    public void loadUserData() {
        chapterId = ((VideoPlayActivity) context).getChapterIndex();
        userVideoInfo = UserDbManager.getInstance().getUserVideoInfo(context);
        // chapters is cleared first, so when chapter names are hidden it stays empty and
        // loadLectures reads the flat lecture list instead.
        chapters.clear();
        if (userVideoInfo.isShowChapterName()) {
            chapters = ChapterDao.getInstance().getChapterInfo(context, userVideoInfo).getChapters();

            // A chapterId of 0 keeps the chapters from the user's chapter info; any other value
            // replaces them with that chapter's list.
            if (chapterId != 0) {
                chapters = ChapterDao.getInstance().getChapterList(context, chapterId);
            }
        }
        loadLectures();
    }

    public void releasePdf() {
        // Releases the document the PDF viewer has loaded and its rendering resources.
        pdfView.recycle();
    }
}
