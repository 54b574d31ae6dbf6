/*
 * Shared helpers for the ad code. It holds one daemon timer and builds a JSON summary of the app's
 * package, which includes an app id read from the manifest meta-data under a key the caller names.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.Timer;

public class Sdk {
    // one background timer for the ads' delayed and repeating work
    public static final Timer timer = new Timer("Sdk.timer", true);

    public static JsonObject getPkgInfo(String appIdKey, Activity activity) {
        JsonObject info = new JsonObject();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pkg = pm.getPackageInfo(activity.getPackageName(), 0);
            ApplicationInfo app = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            info.addProperty("packageName", pkg.packageName);
            info.addProperty("versionName", pkg.versionName);
            info.addProperty("versionCode", pkg.versionCode);
            // Meta-data values may be numbers or strings, so valueOf turns them into a string. A
            // missing key or absent meta-data leaves the property out.
            Object appId = app.metaData == null ? null : app.metaData.get(appIdKey);
            if (appId != null) {
                info.addProperty(appIdKey, String.valueOf(appId));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Both lookups come before any property is added, so a failure returns an empty
            // object, never null.
            Log.e("Sdk", "no package info", e);
        }
        return info;
    }
}
