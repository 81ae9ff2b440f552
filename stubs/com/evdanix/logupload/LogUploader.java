// Stand-in for the maker's log-upload module (com.evdanix.logupload): no registry serves it.
package com.evdanix.logupload;

import android.content.Context;

import com.evdanix.logupload.model.UploadResult;

/**
 * Takes the log folders and the result listener; there is no upload server to send logs to.
 */
public class LogUploader {

    public interface UploadListener {
        void onResult(UploadResult result);
    }

    private static LogUploader instance;

    private LogUploader() {
    }

    public static synchronized LogUploader getInstance() {
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    public void init(Context context, String logDir, String zipDir) {
    }

    public void setListener(UploadListener listener) {
    }
}
