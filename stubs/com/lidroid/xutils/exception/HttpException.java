// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: the library is not served by any registry.
package com.lidroid.xutils.exception;

/**
 * Error of an HTTP request; its message starts with the response code when the server answered with an error.
 */
public class HttpException extends Exception {

    public HttpException(int exceptionCode, String detailMessage) {
        // xUtils keeps the code apart, behind getExceptionCode, not in the message.
        super(exceptionCode + " " + detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
