// Stand-in for xUtils 2's RequestCallBack: what HttpUtils.send reports to, always on the main thread.
// Written from the app's calls, not the library's code.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Called once before the body is sent. A caller overrides it when it wants to know; by
     * default there is nothing to do.
     */
    public void onStart() {
        // nothing to do unless overridden
    }

    /**
     * Called as the body is written: current of total bytes sent. A caller overrides it when it
     * shows progress; by default there is nothing to do.
     */
    public void onLoading(long total, long current, boolean isUploading) {
        // nothing to do unless overridden
    }

    /**
     * A 2xx reply, with its body in responseInfo.result.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * Any other reply, or a request that failed. msg is the reply body, or the cause's message.
     */
    public abstract void onFailure(HttpException error, String msg);
}
