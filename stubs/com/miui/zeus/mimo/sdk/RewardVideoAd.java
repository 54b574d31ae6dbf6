// Stand-in for the Mimo ad SDK's rewarded video: showing it plays through at once, rewards and closes.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

public class RewardVideoAd extends MimoSdk.Ad {
    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String msg);

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onPicAdEnd();

        void onReward();
    }

    public void loadAd(String placeId, RewardVideoLoadListener listener) {
        load(placeId, () -> {
            listener.onAdRequestSuccess();
            listener.onAdLoadSuccess();
        }, listener::onAdLoadFailed);
    }

    /**
     * The activity is ignored and nothing appears on screen, unlike the real SDK; after recycle or
     * destroy, no callback arrives at all.
     */
    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        post(() -> {
            if (!loaded) {
                listener.onAdFailed("not loaded");
                return;
            }
            listener.onAdPresent();
            listener.onVideoStart();
            listener.onVideoComplete();
            listener.onReward();
            listener.onAdDismissed();
        });
    }

    public void recycle() {
        destroy();
    }
}
