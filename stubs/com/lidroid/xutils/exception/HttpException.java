// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: the library is not served by any registry.
package com.lidroid.xutils.exception;

/**
 * Error of an HTTP request; carries the response code when the server answered with an error.
 */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
