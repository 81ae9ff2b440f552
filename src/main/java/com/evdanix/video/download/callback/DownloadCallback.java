/*
 * Base for a Retrofit file download. Subclasses receive the start, progress, success, error and
 * finish events, and writeToFile copies a response body to a fixed folder and file name given in
 * the constructor. DownloadObserver calls the event methods, and the subclass is expected to call
 * writeToFile itself.
 */
package com.evdanix.video.download.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Callback of a file download through Retrofit; writeToFile stores the body as fileName in dir.
 */
public abstract class DownloadCallback<T> {
    private final String destFileDir;
    private final String destFileName;

    public DownloadCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onProgress(long bytesWritten, long contentLength);

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable e);

    /**
     * Writes the body to the destination file, reporting progress.
     */
    public void writeToFile(ResponseBody body) {
        // Creates any missing parent folders. If mkdirs fails, opening the file below throws and
        // ends in onError.
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // OkHttp returns -1 when the length is unknown, and that -1 is passed through to
        // onProgress unchanged.
        long contentLength = body.contentLength();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(file);
            // Reads can return fewer than 8192 bytes, so progress is reported per read and not per
            // fixed step.
            byte[] buffer = new byte[8192];
            long written = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                written += len;
                // Runs on the thread that is reading. For a 20000-byte body read in full chunks,
                // the calls are 8192, 16384 and 20000.
                onProgress(written, contentLength);
            }
            out.flush();
        } catch (IOException e) {
            // Only errors while reading or writing reach onError; writeToFile never calls
            // onSuccess or onFinish.
            onError(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
