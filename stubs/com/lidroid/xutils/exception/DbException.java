// Stand-in for xUtils 2 (com.lidroid.xutils) DbException: the library is not served by any registry.
package com.lidroid.xutils.exception;

/**
 * Checked error of the download queue's storage.
 */
public class DbException extends Exception {

    /**
     * In xUtils this class extends BaseException rather than Exception.
     */
    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
