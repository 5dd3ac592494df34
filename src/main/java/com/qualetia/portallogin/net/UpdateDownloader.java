package com.qualetia.portallogin.net;

import com.qualetia.portallogin.AppContext;
import com.qualetia.portallogin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UpdateDownloader {

    /**
     * Opens a file on the update server (the setting update_url); null when it cannot be had.
     */
    public static InputStream openUpdateStream(String fileName) {
        try {
            return new URL(AppContext.getInstance().getString(R.string.update_url) + fileName).openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
