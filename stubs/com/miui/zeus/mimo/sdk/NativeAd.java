// Stand-in for the Mimo ad SDK's native ad: its data is made from the place id; the caller draws it.
package com.miui.zeus.mimo.sdk;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends MimoSdk.Ad {
    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData data);

        void onAdLoadFailed(int code, String msg);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();

        void onAdShow();
    }

    private final List<View> views = new ArrayList<>();

    public void load(String placeId, NativeAdLoadListener listener) {
        load(placeId, () -> listener.onAdLoadSuccess(new NativeAdData(placeId)), listener::onAdLoadFailed);
    }

    public void registerAdView(View view, NativeAdInteractionListener listener) {
        views.add(view);
        // Unlike the real SDK, a click here opens no ad page and only reports onAdClick, and the
        // show is reported without the view ever being seen.
        view.setOnClickListener(v -> post(listener::onAdClick));
        post(listener::onAdShow);
    }

    @Override
    public void destroy() {
        super.destroy();
        for (View view : views) {
            view.setOnClickListener(null);
        }
        views.clear();
    }
}
