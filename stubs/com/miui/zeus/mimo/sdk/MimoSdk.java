// Stand-in for the Mimo ad SDK (no ads are served here); its ads answer on the main thread, as the real ones do.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MimoSdk {
    static final int ERROR_NO_PLACE = -300;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // nothing to set up or switch: the stand-in serves no ads
    public static void init(Context context) {
    }

    public static void setDebugOn(boolean on) {
    }

    public static void setStagingOn(boolean on) {
    }

    /** Base of the ad stand-ins: answers come later on the main thread, none after the ad has ended. */
    abstract static class Ad {
        volatile boolean loaded;
        volatile boolean ended;

        void post(Runnable answer) {
            MAIN.post(() -> {
                if (!ended) {
                    answer.run();
                }
            });
        }

        interface Failed {
            void run(int code, String msg);
        }

        void load(String placeId, Runnable success, Failed failed) {
            post(() -> {
                if (TextUtils.isEmpty(placeId)) {
                    failed.run(ERROR_NO_PLACE, "no ad place");
                } else {
                    loaded = true;
                    success.run();
                }
            });
        }

        public void destroy() {
            ended = true;
        }
    }
}
