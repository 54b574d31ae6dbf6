// Stand-in for the Mimo ad SDK's interstitial: showing it plays through at once and closes.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

public class InterstitialAd extends MimoSdk.Ad {
    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClosed();

        void onRenderFail(int code, String msg);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }

    public void loadAd(String placeId, InterstitialAdLoadListener listener) {
        load(placeId, listener::onAdLoadSuccess, listener::onAdLoadFailed);
    }

    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        post(() -> {
            if (!loaded) {
                listener.onRenderFail(MimoSdk.ERROR_NO_PLACE, "not loaded");
                return;
            }
            // Every event fires at once here, whereas the Mimo interstitial stays on screen until
            // the user closes it.
            listener.onAdShow();
            listener.onVideoStart();
            listener.onVideoEnd();
            listener.onAdClosed();
        });
    }
}
