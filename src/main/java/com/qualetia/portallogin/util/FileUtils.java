package com.qualetia.portallogin.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + File.separator + "qualetia"
            + File.separator + "download" + File.separator;


    public static File createFile(String parent, String child) {
        File file = new File(ensureDir(parent) + File.separator + child);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String ensureDir(String parent) {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdcard + File.separator + parent + File.separator);
        file.mkdirs();
        return file.getAbsolutePath();
    }

}
