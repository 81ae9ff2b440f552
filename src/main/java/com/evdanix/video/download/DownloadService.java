/*
 * Owns the app's single DownloadManager in a static field and starts itself the first time the
 * manager is created, so Android treats the app as running a service while downloads continue. The
 * service does no work of its own and cannot be bound. When it is destroyed, every download is
 * stopped and the queue is saved.
 */
package com.evdanix.video.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;

/**
 * Holds the app-wide download queue. The service is started with the queue so the process keeps
 * running while downloads go on; when it is destroyed the queue is stopped and backed up.
 */
public class DownloadService extends Service {
    /**
     * Static, so it outlives the service object and is shared by the whole process.
     */
    private static DownloadManager downloadManager;

    /**
     * Takes any context but keeps only the application context, so the manager never holds on to a
     * screen.
     */
    public static DownloadManager getDownloadManager(Context appContext) {
        if (downloadManager == null) {
            Context context = appContext.getApplicationContext();
            downloadManager = new DownloadManager(context);
            // Only on first creation: once the field is set, later calls never start the service
            // again.
            context.startService(new Intent(context, DownloadService.class));
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        if (downloadManager != null) {
            try {
                downloadManager.stopAllDownload();
                // stopAllDownload has already saved the list; this saves it once more after the
                // stop notification.
                downloadManager.backupDownloadInfoList();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
