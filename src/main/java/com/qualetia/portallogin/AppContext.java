/*
 * Gives static access to the running application: getInstance casts the object BaseApplication
 * stored in onCreate, so it is null before then, and getVersionCode reads an installed package's
 * versionCode, 0 when that package is not found.
 */
package com.qualetia.portallogin;

import android.content.pm.PackageManager;

import com.qualetia.portallogin.base.BaseApplication;

/**
 * The application: the one instance that BaseApplication.getContext() also returns.
 */
public class AppContext extends BaseApplication {

    public static AppContext getInstance() {
        return (AppContext) getContext();
    }

    public static int getVersionCode(String packageName) {
        try {
            return getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
