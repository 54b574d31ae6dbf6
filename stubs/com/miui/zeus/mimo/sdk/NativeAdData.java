// Stand-in for the Mimo ad SDK's native ad content, made from the place id; its picture is a small inline image.
package com.miui.zeus.mimo.sdk;

import java.util.Collections;
import java.util.List;

public class NativeAdData {
    // a 1x1 blue PNG, so that an image loader has a picture without a network
    private static final String IMAGE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQi1oAAAGyARnBUHQ0AAAAAElFTkSuQmCC";
    private final String placeId;

    NativeAdData(String placeId) {
        this.placeId = placeId;
    }

    public String getTitle() {
        return "Ad " + placeId;
    }

    public String getDesc() {
        return "An ad of place " + placeId;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getAdMark() {
        return "AD";
    }

    public String getIconUrl() {
        return IMAGE;
    }

    public List<String> getImageList() {
        return Collections.singletonList(IMAGE);
    }
}
