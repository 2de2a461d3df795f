// Stand-in for xUtils 2's HttpUtils: sends a multipart/form-data request with java.net.HttpURLConnection
// (so the JVM proxy setting applies) on a background thread and reports to the callback on the main
// thread. Written from the app's calls, not the library's code.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the whole multipart/form-data body in memory from the request's file parameters at the
 * call, then sends it over HttpURLConnection on a new thread. It posts onStart, onLoading after
 * each 8 KB chunk written, and then onSuccess or onFailure to the main looper, so callbacks run
 * there in that order.
 */
public class HttpUtils {

    private static final int CHUNK = 8 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int soTimeout;

    /**
     * Read timeout of the reply in milliseconds; 0 waits without limit.
     */
    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * Sends params' files as a multipart/form-data body. The body is read from the files here, at
     * the call, so the files may be deleted afterwards. onStart comes first, then onLoading as the
     * body goes out, then onSuccess with the reply body for a 2xx status or onFailure otherwise.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        final byte[] body;
        try {
            body = multipartBody(params, boundary);
        } catch (IOException e) {
            postFailure(callBack, new HttpException("cannot read the upload file", e), e.getMessage());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setReadTimeout(soTimeout);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    for (int sent = 0; sent < body.length; ) {
                        int n = Math.min(CHUNK, body.length - sent);
                        out.write(body, sent, n);
                        sent += n;
                        postLoading(callBack, body.length, sent);
                    }
                    out.close();
                    int status = connection.getResponseCode();
                    if (status >= 200 && status < 300) {
                        final String text = readText(connection.getInputStream());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<String>(text));
                            }
                        });
                    } else {
                        String text = readText(connection.getErrorStream());
                        if (text.isEmpty()) {
                            text = status + " " + connection.getResponseMessage();
                        }
                        postFailure(callBack, new HttpException("HTTP " + status + " from " + url), text);
                    }
                } catch (IOException e) {
                    postFailure(callBack, new HttpException("request to " + url + " failed", e), e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Only the file parameters become parts in this stub; xUtils 2 also sends the text body
        // parameters a RequestParams holds, which are not written here.
        for (Map.Entry<String, File> part : params.getFileParams()) {
            File file = part.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[CHUNK];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private void postLoading(final RequestCallBack<String> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private void postFailure(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
