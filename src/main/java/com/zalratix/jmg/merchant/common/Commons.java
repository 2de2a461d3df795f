/*
 * Static helpers for the screens: they turn a tag's colour number into an Android colour, read the
 * screen width and update the app. An update runs in three steps. downloadAndInstall starts a
 * plain thread, and download streams the apk into a file on that thread. A main-looper Handler
 * then either calls install, which opens the system installer, or shows a failure toast. No helper
 * keeps state between calls.
 */
package com.zalratix.jmg.merchant.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small helpers shared by the screens.
 */
public class Commons {

    /**
     * A tag's colour number as a colour: written as six hex digits (plain RGB, e.g. 0xff00 is
     * "#00ff00") or, with an alpha byte, eight, the lengths Color.parseColor reads.
     */
    public static int tagColor(long value) {
        // Above 0xFFFFFF the alpha byte is kept: 0xFF336699 casts to a negative int, whose %08x is
        // still "ff336699", giving "#ff336699".
        return Color.parseColor(String.format(value > 0xFFFFFF ? "#%08x" : "#%06x", (int) value));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Downloads the apk at url on a background thread into the app's external download folder
     * (the cache folder when there is no external storage), then asks the system to install it.
     * A failed download shows a toast.
     */
    public static void downloadAndInstall(final Context context, final String url) {
        // The application context outlives the calling screen, so the thread holds no activity;
        // the same context serves the toast and the install.
        final Context appContext = context.getApplicationContext();
        // Toasts and activity starts are posted through this main-thread handler rather than run
        // on the worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File apk = download(appContext, url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(appContext, apk);
                        }
                    });
                } catch (IOException e) {
                    Log.e("Commons", "download failed: " + url, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, "下载更新失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private static File download(Context context, String url) throws IOException {
        // getExternalFilesDir returns null when external storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The name is fixed, so each download overwrites the previous update.
        File apk = new File(dir, "update.apk");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(30 * 1000);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200 becomes an IOException, so the caller shows the same
            // failure toast as for a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Each stream is closed only if it was opened, so a failure before opening still
            // reaches disconnect.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        return apk;
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The context may be the application one, which needs a new task to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
