/*
 * A single-method callback; DownloadService passes the downloaded File as obj.
 */
package com.qualetia.portallogin.callback;

public interface ResultCallback {

    void onResult(Object obj);
}
