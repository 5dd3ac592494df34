/*
 * Mirrors the nested appVersion XML read by XStream: the root holds update, update holds android,
 * and android's child elements fill versionCode, versionName, downloadUrl and updateLog by field
 * name. There are only getters, so every value comes from unmarshalling, and an element that is
 * absent leaves its field at its Java default.
 */
package com.qualetia.portallogin.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * AppVersion.xml on the update server: appVersion / update / android.
 */
@XStreamAlias("appVersion")
public class UpdateBean {

    private Update update;

    public Update getUpdate() {
        return update;
    }

    public static class Update {

        private Android android;

        public Android getAndroid() {
            return android;
        }
    }

    public static class Android {

        private int versionCode;
        private String versionName;
        private String downloadUrl;
        private String updateLog;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getUpdateLog() {
            return updateLog;
        }
    }
}
