/*
 * Runs the offline-download screen: it lists the queue held by the shared DownloadManager, starts,
 * pauses or retries downloads, and in edit mode lets the user select rows and delete them. The
 * adapter reads the manager's list by position. Each getView attaches a ProgressCallback to the
 * item's HTTP handler, holding the row's ViewHolder through a weak reference, so every download
 * event redraws that row and the footer showing cached size and free space. The visibility of
 * editLayout acts as the edit-mode flag for both item clicks and row check icons. initResources,
 * initData and initListeners rely on appContext and downloadManager from initLayout and on the
 * views found in initViews.
 */
package com.evdanix.video.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.utils.CacheDirUtils;
import com.evdanix.video.utils.CacheUtils;
import com.evdanix.video.utils.ConnectionUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Description：下载管理 类 Summary
 * 类的功能:详细下载功能
 */
public class NewDownloadActivity extends BaseActivity {
    /**
     * Set in initResources from CacheUtils.hasExternalStorage. It decides whether onResume also
     * prepares the storage cache directory and whether updateCacheSize may use the SD card's space
     * figures.
     */
    public boolean hasStorage = false;
    public TextView rightBarText;
    public LinearLayout backLayout;
    public ListView downloadList;
    public TextView stopAllText;
    public TextView startAllText;
    public TextView selectAllText;
    public TextView removeText;
    /**
     * Application context, used for the download manager, the adapter's inflater and the
     * cached-size lookup, so none of these hold the activity itself.
     */
    private Context appContext;
    private TextView titleText;
    private TextView backTitleText;
    private ImageView rightIcon;
    private DownloadAdapter adapter;
    /**
     * Shared manager from DownloadService. List positions in the adapter are indexes into its
     * list, so row order follows the manager's order.
     */
    private DownloadManager downloadManager;
    private TextView cacheSizeText;
    private ProgressBar footProgress;
    private RelativeLayout selectAllLayout;
    private RelativeLayout deleteLayout;
    /**
     * Used only to delete stored rows by video id when a deletion is confirmed.
     */
    private DownloadVideoDao dao;
    /**
     * Flipped by the select-all button and recomputed on item clicks in edit mode. Leaving edit
     * mode uses it to pick the select-all label.
     */
    private boolean allSelected;
    private ImageView selectAllIcon;
    private ImageView bottomLine;
    private LinearLayout editLayout;
    /**
     * Net score rebuilt on every item click: plus one for each selected download and minus one for
     * each unselected one.
     */
    private int selectedCount = 0;
    /**
     * Kept in a field so the popup's own button listeners can dismiss it.
     */
    private PopupWindow deletePopup = null;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_download);
        // Must run before initResources and initData, which read appContext and downloadManager.
        appContext = getApplicationContext();
        // 全局的下载管理
        downloadManager = DownloadService.getDownloadManager(appContext);
    }

    @Override
    public void initResources() {
        hasStorage = CacheUtils.hasExternalStorage(appContext);
        dao = new DownloadVideoDao(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("NewDownloadActivity", "调用的onResume");
        // The cache directories are prepared only while an SD card is mounted. The storage
        // directory is prepared only when hasStorage was set in initResources.
        if (CacheUtils.isSdCardMounted()) {
            CacheDirUtils.initCacheDir(this, null);
            if (hasStorage) {
                CacheDirUtils.initStorageCacheDir(this, null, true);
            }
        }
        // 进入此界面。统计下载的页面访问次数。
        MobclickAgent.onPageStart("DownloadActivity");
        // Page and session tracking opened here are closed in onPause, so the two stay paired for
        // each visit.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DownloadActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initViews() {
        // Every view used later by initData, initListeners, the adapter and ViewHolder.refresh is
        // looked up here, so this must run before those.
        titleText = (TextView) findViewById(R.id.bar_title);
        backTitleText = (TextView) findViewById(R.id.back_title);
        rightBarText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_text);
        footProgress = (ProgressBar) findViewById(R.id.foot_progress);
        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        downloadList = (ListView) findViewById(R.id.lv_download);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        selectAllText = (TextView) findViewById(R.id.select_all_tv);
        removeText = (TextView) findViewById(R.id.download_remove_tv);
        startAllText = (TextView) findViewById(R.id.start_all);
        stopAllText = (TextView) findViewById(R.id.stop_all);
        selectAllLayout = (RelativeLayout) findViewById(R.id.rl_select_all);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        selectAllIcon = (ImageView) findViewById(R.id.iv_allselected);
        bottomLine = (ImageView) findViewById(R.id.iv_line_bottom);
    }

    /**
     * Writes the footer text and storage bar from the cached amount and the free and total space.
     * Each ViewHolder.refresh calls it, so the footer follows download progress.
     */
    private void updateCacheSize() {
        if (CacheUtils.isSdCardMounted()) {
            if (hasStorage) {
            }
            // Default figures come from CacheUtils. They are replaced below only when an SD card
            // exists and is the preferred target.
            String totalSpace = CacheUtils.getTotalSpace(this);
            String availableSpace = CacheUtils.getAvailableSpace(this);
            boolean useSdCard = NetworkUtils.isSdCardPreferred(this);
            // The SD card's figures replace the defaults only when it exists and downloads go to
            // it.
            if (hasStorage && useSdCard) {
                // 格式为 "可用-总共"
                String sd = CacheUtils.getSpaceInfo(CacheUtils.getExternalStoragePath(this));
                if (!TextUtils.isEmpty(sd)) {
                    // Splits an "available-total" string, for example "12.5G-29.1G", into
                    // available "12.5G" and total "29.1G".
                    availableSpace = sd.split("-")[0];
                    totalSpace = sd.split("-")[1];
                }
            }

            double cachedMb = 0.0;
            // The directory's cached size is taken as megabytes, since formatSize reads its input
            // in MB. The first queue item's progress is then added after dividing it by 1024
            // twice.
            cachedMb = CacheDirUtils.getCachedSize(appContext);
            if (downloadManager.getDownloadInfoListCount() > 0) {
                if (downloadManager.getDownloadInfo(0) != null) {
                    cachedMb = cachedMb + downloadManager.getDownloadInfo(0).getProgress() / 1024 / 1024;
                }
            }
            // For example, 1536.0 becomes "1.50GB" and 3.5 becomes "3.50MB".
            String allFileSize = formatSize(cachedMb);

            if (allFileSize.equals("0.0Byte(s)")) {
                cacheSizeText.setText("已缓存0MB" + ",剩下" + availableSpace + "可用");
            } else {
                // Produces text such as 已缓存1.50GB,剩下12.5G可用.
                cacheSizeText.setText("已缓存" + allFileSize + ",剩下"
                        + availableSpace + "可用");
            }
            // Both numbers are multiplied by 100 to keep two decimals as integers. When the units
            // differ, the max is also multiplied by 1024 for each unit step, so both values share
            // the cached size's unit. For example, total "29.1G" with cached "512.00MB" gives max
            // 2910*1024 = 2979840 and progress 51200, about 1.7%.
            if (totalSpace.contains("G")) {
                if (allFileSize.contains("G")) {
                    footProgress.setMax((int) (Double.parseDouble(totalSpace
                            .split("G")[0]) * 100));
                    footProgress.setProgress((int) (Double
                            .parseDouble(allFileSize.split("G")[0]) * 100));
                } else if (allFileSize.contains("M")) {
                    footProgress.setMax((int) (Double
                            .parseDouble(totalSpace.split("G")[0]) * 100) * 1024);
                    footProgress.setProgress((int) (Double
                            .parseDouble(allFileSize.split("M")[0]) * 100));
                } else if (allFileSize.contains("K")) {
                    // Total in G against a cached size in K, so the max is scaled by 1024 twice.
                    footProgress.setMax((int) (Double
                            .parseDouble(totalSpace.split("G")[0]) * 100) * 1024 * 1024);
                    footProgress.setProgress((int) (Double
                            .parseDouble(allFileSize.split("K")[0]) * 100));
                }
            } else if (totalSpace.contains("M")) {
                // Total space is in M. Here the cached size must be in M, or in K scaled once by
                // 1024.
                if (allFileSize.contains("M")) {
                    footProgress.setMax((int) (Double.parseDouble(totalSpace
                            .split("M")[0]) * 100));
                    footProgress.setProgress((int) (Double
                            .parseDouble(allFileSize.split("M")[0]) * 100));
                } else if (allFileSize.contains("K".trim())) {
                    footProgress.setMax((int) (Double
                            .parseDouble(totalSpace.split("M")[0]) * 100) * 1024);
                    footProgress.setProgress((int) (Double
                            .parseDouble(allFileSize.split("K")[0]) * 100));
                }
            }
        } else {
            // Without a mounted SD card, the text is cleared and the bar is left as it was.
            cacheSizeText.setText("");
        }
    }

    @Override
    public void initData() {
        // Sets the title bar labels. The right-hand text starts as 编辑 and turns edit mode on and
        // off through onClick.
        titleText.setText("正在缓存");

        rightIcon.setVisibility(View.INVISIBLE);
        backTitleText.setText("离线缓存");
        rightBarText.setVisibility(View.VISIBLE);
        rightBarText.setText("编辑");
        // 初始化listview
        adapter = new DownloadAdapter(appContext);
        downloadList.setAdapter(adapter);
        // One handler serves both modes. With editLayout visible, a click toggles the row's
        // selection. Otherwise it stops or retries the download according to its state.
        downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedCount = 0;
                // The clicked position is used directly as the index into the manager's list.
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
                if (editLayout.getVisibility() == View.VISIBLE) {
                    // 勾选框，点按状态.
                    if (downloadInfo.getSelected() == 1) {
                        // Flips the selection flag: 1 means selected and 0 means not selected.
                        downloadInfo.setSelected(0);
                    } else {
                        downloadInfo.setSelected(1);
                    }
                    // 选中加一，未选中减一
                    for (DownloadInfo down : downloadManager.getAllDownloadInfos()) {
                        if (down.getSelected() == 1) {
                            selectedCount += 1;
                        } else {
                            selectedCount -= 1;
                        }
                    }
                    // Example with 3 rows: all selected gives 3, which equals the count, so the
                    // screen enters the all-selected state. None selected gives -3, so the next
                    // branch clears everything. Two selected gives 1, so the last branch runs.
                    if (selectedCount > 0 && selectedCount == adapter.getCount()) {
                        allSelected = true;
                        if (allSelected) {
                            selectAllText.setText("取消");
                            selectAllIcon.setImageResource(R.drawable.dquancuan_13x);
                            for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                                down.setSelected(1);
                            }
                        } else {
                            selectAllText.setText("全选");
                            selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
                            for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                                down.setSelected(0);
                            }
                        }
                    } else if (selectedCount < 0 && Math.abs(selectedCount) == adapter.getCount()) {
                        // Reached only when no row is selected. selectedCount is negative here, so
                        // the test below takes the 全选 path and clears every flag.
                        allSelected = false;
                        if (selectedCount > 0) {
                            selectAllText.setText("取消");
                            selectAllIcon.setImageResource(R.drawable.dquancuan_13x);
                            for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                                down.setSelected(1);
                            }
                        } else {
                            selectAllText.setText("全选");
                            selectAllIcon.setImageResource(R.drawable.dquancuan_23x);

                            for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                                down.setSelected(0);
                            }
                        }
                    } else {
                        // Mixed selection: the button returns to 全选 and the per-item flags are
                        // left as they are.
                        allSelected = false;
                        selectAllText.setText("全选");
                        selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
                    }
                    // Redraws the rows so each check icon follows the new flags.
                    adapter.notifyDataSetChanged();

                } else {
                    // Outside edit mode, a click acts on the download according to its current
                    // state.
                    switch (downloadInfo.getState()) {
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                // A waiting or running download is stopped. A DbException is only
                                // logged and the list is still redrawn.
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e1) {
                                Log.e("NewDownloadActivity", "initOpration downloadVideo Loading" + e1.getMessage(), e1);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case CANCELLED:
                        case FAILURE:
                            // Cancelled or failed downloads are retried, but only with a network
                            // connection.
                            if (!CommonUtils.isNetworkConnected(NewDownloadActivity.this)) {//判断是否有网
                                ToastUtils.showToast(NewDownloadActivity.this, getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
                                return;
                            }
                            // When the "is_start_234cache" preference is false, which is also its
                            // default, retries need Wi-Fi. Only a true value allows other
                            // connections.
                            if (!SpUtils.getBoolean(NewDownloadActivity.this, "is_start_234cache", false)) {
                                if (!ConnectionUtils.isWifi(NewDownloadActivity.this)) {
                                    ToastUtils.showToast(NewDownloadActivity.this, getResources().getString(R.string.connect_break), Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            try {
                                // Marked WAITING before resuming, with a fresh ProgressCallback
                                // that links progress events back to a row.
                                downloadInfo.setState(HttpHandler.State.WAITING);
                                downloadManager.resumeDownload(downloadInfo,
                                        new ProgressCallback());
                            } catch (DbException ex) {
                                Log.e("NewDownloadActivity", "downloadVideo FAILURE " + ex.getMessage(), ex);
                            }
                            // Shows the speed text on the clicked row at once, before the adapter
                            // redraws the list.
                            TextView speedTv = (TextView) view.findViewById(R.id.tv_download_speed);//下载时显示下载速度
                            speedTv.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            break;
                        // Clicking a finished download does nothing.
                        case SUCCESS:
                            break;
                    }
                }
            }

        });
        // 初始化存储大小
        updateCacheSize();
    }

    @Override
    public void initListeners() {
        // Every control goes to this activity's onClick, which dispatches by view id.
        backLayout.setOnClickListener(this);
        rightBarText.setOnClickListener(this);
        startAllText.setOnClickListener(this);
        stopAllText.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * 暂停所有任务.
     */
    public void pauseAllDownloads() {
        // A DbException while stopping is ignored, and the list is not redrawn here.
        try {
            downloadManager.stopAllDownload();
        } catch (DbException e) {

        }
    }

    /**
     * 开始所有任务.
     *
     * @param view 开始
     */
    public void start_all(View view) {
        // Uses the same network and Wi-Fi rules as a single retry.
        if (!CommonUtils.isNetworkConnected(NewDownloadActivity.this)) {//判断是否有网
            ToastUtils.showToast(NewDownloadActivity.this, getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
            return;
        }
        if (!SpUtils.getBoolean(this, "is_start_234cache", false)) {
            if (!ConnectionUtils.isWifi(this)) {
                ToastUtils.showToast(NewDownloadActivity.this, getResources().getString(R.string.connect_break), Toast.LENGTH_SHORT);
                return;
            }
        }

        // Downloads that are waiting, started, loading or finished are skipped. Every other one is
        // resumed.
        for (DownloadInfo downloadInfo : downloadManager.getDownloadInfoList()) {
            // Items already waiting, started, loading or done are left alone so they are not queued twice.
            if (downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.STARTED
                    || downloadInfo.getState() == HttpHandler.State.LOADING || downloadInfo.getState() == HttpHandler.State.SUCCESS) {
            } else {
                // Reuses the callback from any existing handler so its link to a row is kept.
                // Otherwise a new ProgressCallback is made.
                RequestCallBack<File> callback = new ProgressCallback();
                if (downloadInfo.getHandler() != null) {
                    callback = downloadInfo.getHandler()
                            .getRequestCallBack();
                }
                // Reference check against the first item in the list. That item is set to STARTED
                // and every later resumed item to WAITING. If the first item was skipped, all
                // resumed items become WAITING.
                if (downloadInfo == downloadManager.getDownloadInfoList().get(0)) {
                    // 第一个任务直接开始
                    downloadInfo.setState(HttpHandler.State.STARTED);
                } else {
                    // 全部开始的时候设置状态
                    downloadInfo.setState(HttpHandler.State.WAITING);
                }
                try {
                    downloadManager.resumeDownload(downloadInfo, callback);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
            }
            // The list is redrawn after each item, including the ones that were skipped.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.tv_bar_right) {
            // 右上角编辑
            if (editLayout.getVisibility() == View.VISIBLE) {
                // Leaving edit mode syncs the select-all label with allSelected. The selection
                // flags are kept for the next time edit mode opens.
                if (!allSelected) {
                    selectAllText.setText("全选");
                } else {
                    selectAllText.setText("取消");
                }
                rightBarText.setText("编辑");
                editLayout.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                // Entering edit mode shows the bottom bar, and the redraw makes the rows show
                // their check icons.
                rightBarText.setText("完成");
                editLayout.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

        } else if (v.getId() == R.id.rl_select_all) {
            // 全选
            allSelected = !allSelected;
            // allSelected has just been flipped, so each press selects every download in the list
            // or clears them all.
            if (allSelected) {
                // 让当前的是全选再次点击的时候进入取消状态
                selectAllText.setText("取消");
                selectAllIcon.setImageResource(R.drawable.dquancuan_13x);
                for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                    down.setSelected(1);
                }
            } else {
                selectAllText.setText("全选");
                selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
                for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                    down.setSelected(0);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.rl_delete) {
            // 点击删除
            boolean anySelected = false;
            // The delete popup appears only if at least one download has its selection flag set to
            // 1.
            for (DownloadInfo down : downloadManager.getDownloadInfoList()) {
                if (down.getSelected() == 1) {
                    anySelected = true;
                }
            }

            if (anySelected) {
                showDeleteDialog();
            } else {
                Toast.makeText(NewDownloadActivity.this, "没有数据可以删除",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.start_all) {
            // 全部开始
            start_all(v);
        } else if (v.getId() == R.id.stop_all) {
            // 全部暂停
            pauseAllDownloads();
        }

    }

    /**
     * Saves the manager's list through backupDownloadInfoList before the activity is torn down.
     * This is skipped when the adapter was never created, that is, when initData did not run.
     */
    @Override
    public void onDestroy() {
        try {
            if (adapter != null && downloadManager != null) {
                downloadManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            Log.e("NewDownloadActivity", "onDestroy " + e.getMessage(), e);
        }
        Log.e("NewDownloadActivity", "onDestroy");

        super.onDestroy();
    }

    /**
     * Input is in megabytes. Zero gives "0MB", above 1024 gives GB with two decimals (2048.0
     * becomes "2.00GB"), and anything else gives MB with two decimals, so exactly 1024.0 becomes
     * "1024.00MB".
     */
    private String formatSize(double fileLength) {
        String fileSizeString = "";
        if (fileLength == 0) {
            fileSizeString = "0MB";
        } else if (fileLength > 1024) {
            fileSizeString = new DecimalFormat("0.00").format(fileLength / 1024) + "GB";
        } else {
            fileSizeString = new DecimalFormat("0.00").format(fileLength) + "MB";
        }
        return fileSizeString;
    }

    /**
     * 下载管理列表的adapter类 DownloadAdapter
     */
    private class DownloadAdapter extends BaseAdapter {

        private final Context context;
        private final LayoutInflater inflater;

        /**
         * The inflater is built from the application context passed in by initData.
         */
        private DownloadAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);

        }

        /**
         * Besides reporting the manager's item count, this disables the select-all and delete
         * controls and resets the select-all icon when the manager is missing or empty. It returns
         * 0 in both cases.
         */
        @Override
        public int getCount() {
            int i = 0;
            if (downloadManager == null) {
                selectAllLayout.setClickable(false);
                deleteLayout.setClickable(false);
                selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
            } else {
                if (downloadManager.getDownloadInfoListCount() == 0) {
                    selectAllLayout.setClickable(false);
                    deleteLayout.setClickable(false);
                    selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
                }
                i = downloadManager.getDownloadInfoListCount();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return downloadManager.getDownloadInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since rows are addressed by their index in the
            // manager's list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
            if (convertView == null) {
                // For a new row, the holder is built for this download, its views are looked up
                // and it is drawn once with refresh.
                convertView = inflater.inflate(R.layout.item_videodown, null);

                holder = new ViewHolder(downloadInfo);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.down_rb_itemSelect);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_download_title);
                holder.stateText = (TextView) convertView.findViewById(R.id.download_state);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_pro);
                holder.speedText = (TextView) convertView.findViewById(R.id.tv_download_speed);
                holder.stopLayout = (RelativeLayout) convertView.findViewById(R.id.download_stop_rl);
                holder.percentText = (TextView) convertView.findViewById(R.id.down_tv_pr);
                convertView.setTag(holder);
                holder.refresh();
            } else {
                // A recycled row's holder is rebound to the download now at this position, and
                // bind redraws it.
                holder = (ViewHolder) convertView.getTag();
                holder.bind(downloadInfo);
            }
            // Only downloads with an active handler get the link from their callback back to this
            // row's holder.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callback = handler.getRequestCallBack();
                // For a manager ItemCallback, the base callback is replaced with a new
                // ProgressCallback on each getView.
                if (callback instanceof DownloadManager.ItemCallback) {
                    ((DownloadManager.ItemCallback) callback).setBaseCallBack(new ProgressCallback());
                }
                // 把持有者挂到回调上，供进度刷新使用
                callback.setUserTag(new WeakReference<Object>(holder));
            }
            return convertView;
        }
    }

    /**
     * Every download event (start, progress, success, failure, cancel) just redraws the row whose
     * ViewHolder is stored in userTag. The weak reference means a holder no longer in use is not
     * kept alive by the download.
     */
    private class ProgressCallback extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> result) {
            refreshHolder();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshHolder();
        }

        @Override
        public void onStart() {
            refreshHolder();
        }

        private void refreshHolder() {
            if (userTag != null) {
                // getView stores a WeakReference<Object> that holds a ViewHolder, so this cast
                // succeeds. A null get() means the holder is gone and nothing is redrawn.
                ViewHolder holder = ((WeakReference<ViewHolder>) userTag).get();
                if (holder != null) {
                    holder.refresh();
                }
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshHolder();
        }

        @Override
        public void onCancelled() {
            refreshHolder();
        }
    }

    /**
     * Holds one row's views and the download it shows. bind and refresh redraw those views from
     * the download's state.
     */
    public class ViewHolder {
        public ImageView checkIcon;
        public TextView titleText;
        public TextView stateText;
        public ProgressBar progressBar;
        public RelativeLayout stopLayout;
        public TextView speedText;
        public TextView percentText;
        private DownloadInfo info;

        public ViewHolder(DownloadInfo info) {
            this.info = info;
        }

        /**
         * Called for recycled rows so the holder draws the download now at its position rather
         * than the earlier one.
         */
        public void bind(DownloadInfo info) {
            this.info = info;
            refresh();
        }

        /**
         * Each redraw also refreshes the footer through updateCacheSize. State text set here is
         * then overwritten by the switch below for each named state.
         */
        public void refresh() {
            updateCacheSize();
            // Check icons appear only in edit mode and follow the selection flag.
            if (editLayout.getVisibility() == View.VISIBLE) {
                if (info.getSelected() == 1) {
                    checkIcon.setImageResource(R.drawable.kchc_1_3x);
                } else {
                    checkIcon.setImageResource(R.drawable.kchc_2_3x);
                }
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
            titleText.setText(info.getFileName());
            stateText.setText(info.getState().toString());
            // Percent and sizes are computed only when the file length is positive, which avoids
            // dividing by zero. Otherwise the row shows 0% and the paused layout.
            if (info.getFileLength() > 0) {
                speedText.setVisibility(View.VISIBLE);
                // For example, 5,242,880 of 20,971,520 bytes gives 25.
                int progress = Long.valueOf((info.getProgress() * 100 / info.getFileLength())).intValue();
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
                double downloadedMb = info.getProgress() / 1024.0 / 1024.0;
                // The downloaded size keeps two decimals, but the total is cut to whole megabytes
                // before formatting. A 20.5 MB file at 5 MB therefore shows "5.00M/20.00M".
                int totalMb = Double.valueOf((info.getFileLength() / 1024.0 / 1024.0)).intValue();
                String downloadedText = new DecimalFormat("0.00").format(downloadedMb);
                String totalText = new DecimalFormat("0.00").format(totalMb);
                if (downloadedText.equals(".00")) {
                    downloadedText = "0";
                }
                String exStr = downloadedText + "M/" + totalText + "M";
                speedText.setText(exStr);
            } else {
                // 进度百分比
                percentText.setText("0%");
                progressBar.setProgress(0);
                showPausedState();
            }
            // The state decides the status text and the percent badge's background. WAITING,
            // STARTED and LOADING share the in-progress badge.
            switch (info.getState()) {
                case WAITING:
                    stateText.setText("等待下载");
                    percentText.setBackgroundResource(R.drawable.zhahc_3x);
                    break;
                case STARTED:
                    stateText.setText("正在下载");
                    speedText.setVisibility(View.VISIBLE);
                    percentText.setBackgroundResource(R.drawable.zhahc_3x);
                    break;
                case LOADING:
                    stateText.setText("正在下载");
                    speedText.setVisibility(View.VISIBLE);
                    percentText.setBackgroundResource(R.drawable.zhahc_3x);
                    break;
                case CANCELLED:
                    //暂停
                    showPausedState();
                    break;
                case SUCCESS:
                    stateText.setText("下载成功");
                    info.setState(HttpHandler.State.SUCCESS);
                    adapter.notifyDataSetChanged();
                    break;
                // A failed row shows a retry badge with no percent. A click outside edit mode
                // retries it.
                case FAILURE:
                    percentText.setText("");
                    percentText.setBackgroundResource(R.drawable.zhahc3_3x);
                    stateText.setText("下载失败点击重试");
                    titleText.setText(info.getFileName());
                    break;
                // Any other state is drawn like a paused download.
                default:
                    showPausedState();
                    break;
            }
        }

        /**
         * 显示暂停的进度
         */
        private void showPausedState() {
            // Draws downloaded and total megabytes in the same format as refresh, with the total
            // cut to whole MB. It also sets the paused badge and the 已经暂停 status.
            double downloadedMb = info.getProgress() / 1024.0 / 1024.0;
            percentText.setBackgroundResource(R.drawable.video_down_pause);
            String downloadedText = new DecimalFormat("0.00").format(downloadedMb);
            String totalText = new DecimalFormat("0.00").format(Double.valueOf((info.getFileLength() / 1024.0 / 1024.0)).intValue());
            if (downloadedText.equals(".00")) {
                downloadedText = "0";
            }
            if (downloadedText.equals(".00")) {
                downloadedText = "0";
            }
            Log.e("downloadInfo", info.getVideoSize());
            String subSpeed = downloadedText + "M/" + totalText + "M";
            speedText.setText(subSpeed);
            stateText.setText("已经暂停");
            titleText.setText(info.getFileName());
        }

    }

    /**
     * 删除的自定义对话框.
     */
    private void showDeleteDialog() {
        // Shows a full-screen popup at the top-left of the rl_all view. The deletion runs only
        // from its confirm button.
        View popView = LayoutInflater.from(this).inflate(
                R.layout.dialog_cacheactdelete, null);
        TextView sureTextView = (TextView) popView
                .findViewById(R.id.pop_confirm_tv);
        TextView downTextView = (TextView) popView
                .findViewById(R.id.pop_concel_tv);
        deletePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        deletePopup.showAtLocation((View) findViewById(R.id.rl_all), Gravity.NO_GRAVITY, 0, 0);
        // The cancel button only closes the popup; the confirm button below runs the deletion.
        downTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the work starts, so it is gone whether or not any
                // deletion fails.
                deletePopup.dismiss();

                // The iterator lets selected items be removed from the manager's list during the
                // loop. For each one the stored row is deleted first, then the list entry, then
                // the manager's download. A DbException from the dao skips both removals, so that
                // item stays in the list.
                for (Iterator<DownloadInfo> iT = downloadManager.getDownloadInfoList().iterator(); iT.hasNext(); ) {
                    DownloadInfo next = iT.next();
                    if (next.getSelected() == 1) {
                        try {
                            dao.deleteByDuiaId(Integer.valueOf(next.getVideoId()));
                            iT.remove();
                            downloadManager.removeDownload(next);
                        } catch (DbException e) {
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Once the list is empty, the edit button and the edit bar are hidden, so edit
                // mode can't be entered again.
                if (downloadManager.getDownloadInfoList().size() == 0) {
                    rightBarText.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                }
                // The toast appears after the loop, even if some deletions were skipped because of
                // an error.
                Toast.makeText(NewDownloadActivity.this, "删除完毕", Toast.LENGTH_SHORT)
                        .show();

            }
        });

    }
}
