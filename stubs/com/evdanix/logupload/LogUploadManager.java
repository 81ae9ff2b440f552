// Stand-in for the maker's log-upload module (com.evdanix.logupload): no registry serves it.
package com.evdanix.logupload;

import java.util.ArrayList;

/**
 * Uploads the logs under the given keys; there is no upload server, so nothing is sent.
 */
public class LogUploadManager {

    private static LogUploadManager instance;

    private LogUploadManager() {
    }

    public static synchronized LogUploadManager getInstance() {
        if (instance == null) {
            instance = new LogUploadManager();
        }
        return instance;
    }

    public void upload(ArrayList<String> keys, StringBuffer extra, String user,
                       LogUploader.UploadListener listener, String filter) {
    }
}
