// Stand-in for the Xiaomi game center SDK (no sign-in service here): it signs in a guest account of this install.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_EXECUTING = -18006;
    public static final int EXIT_CONFIRMED = 10001;
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean loginPending;

    public static void Init(Activity activity, OnInitProcessListener listener) {
        INSTANCE.main.post(() -> listener.finishInitProcess(new ArrayList<>(), 0));
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    // the privacy agreement has no effect on the guest sign-in
    public void onUserAgreed(Activity activity) {
    }

    /**
     * Unlike the real SDK, there is no account dialog or server. A second call while one is
     * pending gets LOGIN_EXECUTING at once on the caller's thread. The guest uid stays in this
     * app's preferences, and each sign-in makes a new session id.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        synchronized (this) {
            if (loginPending) {
                listener.finishLoginProcess(LOGIN_EXECUTING, null);
                return;
            }
            loginPending = true;
        }
        SharedPreferences prefs = activity.getSharedPreferences("mi_guest", Activity.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            prefs.edit().putString("uid", uid).apply();
        }
        MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString(), "Guest" + uid.substring(0, 4));
        main.post(() -> {
            loginPending = false;
            listener.finishLoginProcess(LOGIN_SUCCESS, account);
        });
    }

    // the exit dialog is answered at once: exit confirmed
    public void miAppExit(Activity activity, OnExitListner listener) {
        main.post(() -> listener.onExit(EXIT_CONFIRMED));
    }
}
