package com.qualetia.portallogin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qualetia.portallogin.base.BaseApplication;

public class NetworkUtils {

    public static boolean isNetworkConnected() {
        Context cxt = BaseApplication.getContext();
        ConnectivityManager mgr = (ConnectivityManager) cxt.getSystemService(
                Context.CONNECTIVITY_SERVICE);// 获取网络连接管理对象
        if (mgr != null) {
            NetworkInfo[] ifs = mgr.getAllNetworkInfo();// 获得网卡信息
            if (ifs != null) {
                // 遍历所有网卡信息
                for (int i = 0; i < ifs.length; i++) {
                    //如果该网卡状态为已连接
                    if (ifs[i].getState() == State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测Wifi是否连接
     *
     * @return true 已连接 false 未连接
     */
    public static boolean isWifiConnected() {
        Context context = BaseApplication.getContext();
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null)
            return false;
        if (info.isAvailable() && info.isConnected()) {
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;

    }

    public static String getWifiInfo() {
        String str = "";
        if (NetworkUtils.isWifiConnected()) {
            Context context = BaseApplication.getContext();
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            System.out.println(wifiInfo.getBSSID());
            str = wifiInfo.getBSSID() + " " + wifiInfo.getNetworkId() + " " +
                    wifiInfo.getMacAddress() + " " + wifiInfo.getLinkSpeed() + " " +
                    wifiInfo.getSSID() + " " + wifiInfo.getIpAddress();
        }
        return str;
    }
}
