/*
 * The work is split over two entry points that must run in order. onStartCommand stores the URL
 * and title in fields, and only after that may startDownload on the binder read them from its
 * background thread. DownloadBinder is an inner class, so it reaches those fields and
 * startActivity through the service. onBind makes a new binder on each call, and each binder has
 * its own callback.
 */
package com.qualetia.portallogin.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.qualetia.portallogin.callback.ResultCallback;
import com.qualetia.portallogin.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Started with the extras download_url and title, then bound: downloads download_url into
 * FileUtils.DOWNLOAD_DIR as "title.apk", hands the file to the callback and opens it with the
 * package installer.
 */
public class DownloadService extends Service {

    private String downloadUrl;
    private String title;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadUrl = intent.getStringExtra("download_url");
        title = intent.getStringExtra("title");
        // With START_NOT_STICKY, Android does not recreate a killed service unless start intents
        // are pending, so intent here is never null from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {

        private ResultCallback callback;

        public void setResultCallback(ResultCallback callback) {
            this.callback = callback;
        }

        public void startDownload() {
            // The download runs on a new thread because it is blocking network I/O, so
            // callback.onResult also runs on that thread, not the main one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // title becomes the file name: "PortalLogin-1.1" gives
                        // PortalLogin-1.1.apk, and a null title gives null.apk.
                        File file = FileUtils.createFile("qualetia" + File.separator + "download", title + ".apk");
                        InputStream is = new URL(downloadUrl).openStream();
                        OutputStream os = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        for (int n; (n = is.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                        os.close();
                        is.close();
                        // This runs only after both streams are closed, so the file is complete.
                        // setResultCallback must have been called first: a null callback throws a
                        // NullPointerException, which the IOException catch does not handle, and
                        // the installer is then never opened.
                        callback.onResult(file);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        // This flag is required because startActivity is called from a Service,
                        // not from an Activity.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                    } catch (IOException e) {
                        // A failed download is only logged. Neither the callback nor the installer
                        // runs, and a partly written file may remain.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
