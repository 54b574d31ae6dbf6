// Stand-in for the Mimo ad SDK's banner: a plain view in the given container.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAd extends MimoSdk.Ad {
    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface BannerInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdDismiss();

        void onRenderFail(int code, String msg);

        void onRenderSuccess();
    }

    private TextView view;

    public void loadAd(String placeId, BannerLoadListener listener) {
        load(placeId, listener::onBannerAdLoadSuccess, listener::onAdLoadFailed);
    }

    public void showAd(Activity activity, ViewGroup container, BannerInteractionListener listener) {
        if (!loaded) {
            post(() -> listener.onRenderFail(MimoSdk.ERROR_NO_PLACE, "not loaded"));
            return;
        }
        removeShownView();
        view = new TextView(activity);
        // Shows a fixed "AD" label, whereas the Mimo SDK renders the ad it fetched for the place.
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(30, 90, 160));
        view.setOnClickListener(v -> post(listener::onAdClick));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        post(() -> {
            listener.onAdShow();
            listener.onRenderSuccess();
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        removeShownView();
    }

    // one banner at a time: a new show replaces the one shown before
    private void removeShownView() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
