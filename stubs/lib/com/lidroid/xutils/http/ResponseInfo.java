// Stand-in for xUtils 2's ResponseInfo: holds a successful reply's body for RequestCallBack.onSuccess.
// Written from the app's calls, not the library's code.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * The reply body.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
