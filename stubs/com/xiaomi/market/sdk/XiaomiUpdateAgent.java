// Stand-in for the Xiaomi store's update agent: there is no store here, so there is never an update.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;
    private static volatile XiaomiUpdateListener listener;

    // no download and no dialog happen, so these settings change nothing
    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(XiaomiUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        XiaomiUpdateListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onUpdateReturned(STATUS_NO_UPDATE, null));
        }
    }
}
