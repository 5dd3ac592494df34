package com.qualetia.portallogin.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.qualetia.portallogin.AppContext;
import com.qualetia.portallogin.bean.UpdateBean;
import com.qualetia.portallogin.callback.ResultCallback;
import com.qualetia.portallogin.net.UpdateDownloader;
import com.qualetia.portallogin.service.DownloadService;

import java.io.InputStream;

public class UpdateManager {

    private Context context;
    private UpdateBean updateBean;

    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            InputStream is = UpdateDownloader.openUpdateStream("AppVersion.xml");
            updateBean = XmlParser.parse(UpdateBean.class, is);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("VERSION_INFO", "VERSION_UPDATE");
            msg.setData(data);
            updateHandler.sendMessage(msg);
        }
    };

    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String versionFlag = msg.getData().getString("VERSION_INFO");
            if ("VERSION_UPDATE".equals(versionFlag)) {
                checkVersion();
            }
        }
    };

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        new Thread(updateRunnable).start();
    }

    private void checkVersion() {
        // The update info could not be loaded or parsed
        if (updateBean == null) return;
        int versionCode = AppContext.getVersionCode("com.qualetia.portallogin");
        if (versionCode < updateBean.getUpdate().getAndroid().getVersionCode()) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        if (updateBean == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(updateBean.getUpdate().getAndroid().getUpdateLog());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                    }
                };
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        System.out.println("1111");
                        DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
                        downloadBinder.setResultCallback(callback);
                        downloadBinder.startDownload();
                        context.unbindService(this);// 解除绑定，已启动的服务继续下载
                    }
                };
                Intent startIntent = new Intent(context, DownloadService.class);
                startIntent.putExtra("download_url", updateBean.getUpdate().getAndroid().getDownloadUrl());
                startIntent.putExtra("title", updateBean.getUpdate().getAndroid().getVersionName());
                context.startService(startIntent);
                context.bindService(startIntent, connection, Context.BIND_AUTO_CREATE);// 绑定服务
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setTitle("发现新版本");
        builder.show();
    }

}
