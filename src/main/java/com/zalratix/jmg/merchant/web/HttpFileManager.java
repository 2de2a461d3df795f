package com.zalratix.jmg.merchant.web;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalratix.jmg.merchant.common.Constants;

import java.io.File;

/**
 * Picture uploads to the media server.
 */
public class HttpFileManager {

    /**
     * Posts the file at path as the multipart field "file" to Constants.URL_PIC_UPLOAD, on
     * xUtils' background thread. The callback gets the reply body or the failure on the main
     * thread.
     */
    public static void upload(String path, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constants.URL_PIC_UPLOAD, params, callBack);
    }
}
