package org.cocos2dx.javascript;

import com.glife.tytapk.mi.R;

public class XiaomiCfg {
    // ad place ids of the Mimo console, by kind of ad
    public static String[] rewards = {"reward-place-1", "reward-place-2"};
    public static String[] banners = {"banner-place-1", "banner-place-2"};
    public static String[] insertVideos = {"insert-video-place-1", "insert-video-place-2"};
    public static String[] insertPics = {"insert-pic-place-1", "insert-pic-place-2"};
    public static String[] native480 = {"native-480-place-1", "native-480-place-2"};
    public static String[] native1000 = {"native-1000-place-1", "native-1000-place-2"};

    // seconds between two loads of the top banner
    public static int topBannerUpdateTime = 30;

    // the double-CTR "see" button, by the style that the game's fmt names
    public static int[] see_btn_resources = {R.drawable.see_btn_0, R.drawable.see_btn_1};
}
