// Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure.
// Written from the app's calls, not the library's code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * A reply that came back with a status other than 2xx.
     */
    public HttpException(String message) {
        super(message);
    }

    /**
     * A request that could not be sent or read.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
