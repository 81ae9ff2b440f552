// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: the library is not served by any registry.
package com.lidroid.xutils.http;

/**
 * Result of a finished request: the status code and the result (for a download, the file).
 */
public final class ResponseInfo<T> {
    /**
     * The xUtils class also carries headers, content length and reason phrase.
     */
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
