package org.cocos2dx.javascript;

import android.Manifest;
import android.animation.AnimatorSet;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.glife.tytapk.mi.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.util.List;
import java.util.TimerTask;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class XiaomiSdk {
    static volatile AppActivity activity;
    private static volatile FrameLayout frameLayout;

    public static JsonObject pkgInfo() {
        return Sdk.getPkgInfo("XIAOMI_APP_ID", activity);
    }
    public static boolean isInDebug() {
        return (XiaomiSdk.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void openPrivacy(final String name, final String content) {
        XiaomiSdk.activity.runOnUiThread(() -> {
            frameLayout.addView(new PrivacyWebView(activity).loadTemp(name, content));
        });
    }
    public static void appInit(AppActivity activity, FrameLayout frameLayout) {
        XiaomiSdk.activity = activity;
        XiaomiSdk.frameLayout = frameLayout;
    }

    private static volatile int _sdk_init_num = 0;

    public static void applyAdPlaces() {
    }

    static public  void sdkInit() {
        XiaomiSdk.activity.runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XiaomiSdk.activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(XiaomiSdk.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(XiaomiSdk.activity, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                ) {
                    cjs("sdkInit", "{\"state\":1}");

                } else {
                    // 如果缺少权限则请求权限
                    ActivityCompat.requestPermissions(XiaomiSdk.activity,
                            new String[]{
                                    Manifest.permission.INTERNET,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            AppActivity.PERMISSION_REQUEST);
                }
            } else {
                cjs("sdkInit", "{\"state\":0}");

            }
            _sdk_init_num++;
            if(_sdk_init_num==1){
                MimoSdk.init(XiaomiSdk.activity);
                MimoSdk.setDebugOn(isInDebug());
                MimoSdk.setStagingOn(isInDebug());
                checkUpdateByAppStore();
            }
        });
    }

    static public void onPermissionResult(String[] permissions, int[] grantResults){
        int state = 1;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                // 用户拒绝了权限
                state = 2;
                break;
            }
        }
        cjs("sdkInit", "{\"state\":"+state+"}");
    }

    static public void login(){
        MiCommplatform.getInstance().onUserAgreed(XiaomiSdk.activity);
        miCommon.login((code, msg, data) -> {
            if(data!=null){
                data.add("pkg", pkgInfo());
                MobclickAgent.onProfileSignIn(data.get("uid").getAsString());
            }
            JsonObject rsl = new JsonObject();
            rsl.addProperty("code", code);
            rsl.addProperty("msg", msg);
            if(data!=null)
                rsl.add("data", data);
            XiaomiSdk.cjs("login_cbk", rsl.toString());
        });
    }


    private static volatile RewardVideoAdWrap rewardVideoAd;

    static public void rewardVideoAd(String action) {
        if (rewardVideoAd == null || !XiaomiCfg.rewards[0].equals(rewardVideoAd.places[0])) {
            RewardVideoAdWrap o = rewardVideoAd;
            rewardVideoAd = new RewardVideoAdWrap(XiaomiCfg.rewards);
            if (o != null) {
                try {
                    o.hide();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        if (action.equals("load")) {
            rewardVideoAd.load();
        } else if (action.equals("show")) {
            rewardVideoAd.show();
        } else if (action.equals("hide")) {
            rewardVideoAd.hide();
        }
    }


    private static volatile BannerAdWrap bannerAd;

    static public void bannerAd(String action, String fmt) {
        if (bannerAd == null || !XiaomiCfg.banners[0].equals(bannerAd.places[0])) {
            BannerAdWrap o = bannerAd;
            bannerAd = new BannerAdWrap(XiaomiCfg.banners);
            if (o != null) {
                try {
                    o.hide();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        if (action.equals("load")) {
            bannerAd.hide();
            bannerAd.load();
        } else if (action.equals("show")) {
            if (fmt == null || fmt.isEmpty())
                fmt = "{}";
            JsonObject v = new JsonParser().parse(fmt).getAsJsonObject();
            bannerAd.show(v);
        } else if (action.equals("hide")) {
            bannerAd.hide();
        }
    }

    private static volatile InsertVideoAdWrap insertVideo;

    static public void insertVideoAd(String action) {
        if (insertVideo == null || !XiaomiCfg.insertVideos[0].equals(insertVideo.places[0])) {
            InsertVideoAdWrap o = insertVideo;
            insertVideo = new InsertVideoAdWrap(XiaomiCfg.insertVideos);
            if (o != null) {
                try {
                    o.hide();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        activity.runOnUiThread(() -> {
            if (action.equals("load")) {
                insertVideo.load();
            } else if (action.equals("show")) {
                insertVideo.show();
            } else if (action.equals("hide")) {
                insertVideo.hide();
            }
        });
    }

    private static volatile DoubleCtrAdWrap doubleCtrAd;

    static public void doubleCtrAd(String action, String fmt) {
        if (doubleCtrAd == null || !XiaomiCfg.native480[0].equals(doubleCtrAd.places[0])) {
            DoubleCtrAdWrap o = doubleCtrAd;
            doubleCtrAd = new DoubleCtrAdWrap(XiaomiCfg.native480);
            if (o != null) {
                try {
                    o.hide();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        if (fmt == null || fmt.isEmpty()) {
            fmt = "{\"see\":{\"x\":200,\"y\":600,\"width\":200,\"height\":80,\"scale\":1},\"body\":{\"x\":100,\"y\":100,\"width\":500,\"height\":200,\"scale\":1}}";
        }
        JsonObject v = new JsonParser().parse(fmt).getAsJsonObject();
        activity.runOnUiThread(() -> {
            if (action.equals("load")) {
                doubleCtrAd.load();
            } else if (action.equals("show")) {
                doubleCtrAd.show(v);
            } else if (action.equals("hide")) {
                doubleCtrAd.hide();
            }
        });
    }

    private static volatile InsertPicAdWrap insertPicAd;

    static public void insertPicAd(String action, String scale) {
        if (insertPicAd == null || !XiaomiCfg.native480[0].equals(insertPicAd.native_places[0]) || !XiaomiCfg.insertPics[0].equals(insertPicAd.insert_places[0])) {
            InsertPicAdWrap o = insertPicAd;
            insertPicAd = new InsertPicAdWrap(XiaomiCfg.native480, XiaomiCfg.insertPics);
            if (o != null) {
                try {
                    o.hide();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        XiaomiSdk.activity.runOnUiThread(() -> {
            if (action.equals("load")) {
                insertPicAd.hide();
                insertPicAd.load();
            } else if (action.equals("show")) {
                insertPicAd.show((scale == null || scale.length() <= 0) ? 1 : Float.parseFloat(scale));
            } else if (action.equals("hide")) {
                insertPicAd.hide();
            }
        });
    }

    private static volatile TopExBannerAdWrap topExBannerAd;

    static public void topExBannerAd(String action, String fmt) {
        if (topExBannerAd == null || !XiaomiCfg.native1000[0].equals(topExBannerAd._natives[0]) || !XiaomiCfg.banners[0].equals(topExBannerAd._banners[0])) {
            TopExBannerAdWrap o = topExBannerAd;
            topExBannerAd = new TopExBannerAdWrap(XiaomiCfg.native1000, XiaomiCfg.banners);
            if (o != null) {
                try {
                    o.hide();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        JsonObject v = null;
        if (fmt != null && !fmt.isEmpty()) {
            v = new JsonParser().parse(fmt).getAsJsonObject();
        }
        JsonObject finalV = v;
        activity.runOnUiThread(() -> {
            if (action.equals("load")) {
                topExBannerAd.load();
            } else if (action.equals("show")) {
                topExBannerAd.show(finalV);
            } else if (action.equals("hide")) {
                topExBannerAd.hide();
            }
        });
    }

    static public void toast(final String txt, boolean isLong) {
        XiaomiSdk.activity.runOnUiThread(() -> {
            Toast.makeText(XiaomiSdk.activity, txt, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        });
    }

    private static void cjs_ad_evt(final String kind, final String place, final String evt, final String error) {
        JsonObject t = new JsonObject();
        t.addProperty("place", place);
        t.addProperty("event", evt);
        if (error != null)
            t.addProperty("error", error);
        cjs(kind, t.toString());
    }

    private static void cjs(final String funn, final String json) {
        XiaomiSdk.activity.runOnGLThread(() -> {
            Cocos2dxJavascriptJavaBridge.evalString(
                    json == null ?
                            "CallHelper.call(\"" + funn + "\")" :
                            "CallHelper.call(\"" + funn + "\", \"" + JsURIComponent.encode(json) + "\")"
            );
            // the login payload carries the session id, keep it out of the log
            Log.d("cjs: " + funn, "login_cbk".equals(funn) ? "<redacted>" : json);
        });
    }

    private static void checkUpdateByAppStore() {
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
        XiaomiUpdateAgent.update(XiaomiSdk.activity);
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    default:
                        break;
                }
            }
        });
        XiaomiUpdateAgent.update(XiaomiSdk.activity);
    }

    public static final MiCommonPf miCommon = new MiCommonPf();


    public static class MiCommonPf
            implements OnInitProcessListener {

        @Override
        public synchronized void finishInitProcess(List<String> list, int code) {
            state = 1;
            Vector<Runnable> afters = this.afters;
            this.afters = new Vector<>();
            for (Runnable after : afters) {
                after.run();
            }
        }

        @Override
        public void onMiSplashEnd() {
        }

        private volatile int state = -1;
        private volatile String errInfo;
        private volatile Vector<Runnable> afters = new Vector<>();

        public synchronized void wait(Runnable r) {
            if (state < 0) {
                afters.add(r);
            } else {
                r.run();
            }
        }


        volatile String session;

        @java.lang.FunctionalInterface
        public interface MiLoginCbk {
            void run(int code, String msg, JsonObject data);
        }

        public void login(MiLoginCbk cbk) {
            wait(() -> {
                Log.d("JS : mi_login_ing", "" + XiaomiSdk.miCommon.state + "_" + XiaomiSdk.miCommon.errInfo);
                if (XiaomiSdk.miCommon.errInfo == null) {
                    MiCommplatform.getInstance().miLogin(XiaomiSdk.activity, new OnLoginProcessListener() {
                        @Override
                        public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                            if (code == 0) {
                                Log.d("JS : mi_login_rsp", "登录成功");
                                JsonObject data = new JsonObject();
                                data.addProperty("uid", miAccountInfo.getUid());
                                data.addProperty("session", miAccountInfo.getSessionId());
                                data.addProperty("nick", miAccountInfo.getNikename());
                                data.addProperty("head", "");
                                cbk.run(0, "ok", data);
                                session = miAccountInfo.getSessionId();
                            } else if (-18006 == code) {
                                cbk.run(code, "busy", null);
                            } else {
                                cbk.run(code, "error", null);
                                toast("登录失败:" + code, true);
                            }
                        }
                    });
                } else {
                    cbk.run(500, XiaomiSdk.miCommon.errInfo, null);
                }
            });
        }

        public boolean onKeyDown(int keyCode) {
            if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(session)) {
                MiCommplatform.getInstance().miAppExit(XiaomiSdk.activity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // 10001: exit confirmed by the user
                        if (code == 10001) {
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
                return true;
            }
            return false;
        }
    }

    private static class TopExtBannerAd_Banner implements TopExtBannerAd_Api, BannerAd.BannerLoadListener,
            BannerAd.BannerInteractionListener {
        private volatile JsonObject _fmt;
        private volatile boolean _visible;
        private volatile boolean droped;
        private volatile int state = -2;
        private final String id;
        private final int index;
        private final BannerAd ad;
        private final int width;
        private final int height;
        private volatile TopExBannerAdWrap _wrap;
        private final ViewGroup banner_box;

        private TopExtBannerAd_Banner(TopExBannerAdWrap wrap, String id, int index, int width, int height) {
            this.id = id;
            this.index = index;
            ad = new BannerAd();
            this.width = width;
            this.height = height;
            _wrap = wrap;
            banner_box = new RelativeLayout(XiaomiSdk.activity);
        }

        @Override
        public String ids() {
            return id;
        }

        @Override
        public int idx() {
            return index;
        }

        @Override
        public void load() {
            if (state == -2) {
                state = -1;
                ad.loadAd(id, this);
            }
        }

        private void _show() {
            if (state == 1) {
                return;
            }
            state = 1;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (banner_box.getParent() == null && !droped && _visible) {
                    if (_fmt != null) {
                        int fmtWidth = _fmt.get("width").getAsInt();
                        int fmtHeight = _fmt.get("height").getAsInt();
                        XiaomiSdk.frameLayout.addView(banner_box, fmtWidth, fmtHeight);
                    } else {
                        XiaomiSdk.frameLayout.addView(banner_box, width, height);
                    }
                    banner_box.setY(0.0F);
                    banner_box.setX(0.0F);
                    ad.showAd(XiaomiSdk.activity, banner_box, this);
                }
            });
        }

        @Override
        public void show(JsonObject fmt) {
            _fmt = fmt;
            _visible = true;
            if (state == 0) {
                _show();
            } else if (state == -2) {
                load();
            }
        }

        @Override
        public void hide() {
            _visible = false;
        }

        @Override
        public void destory() {
            _visible = false;
            if (_wrap != null) {
                onClose(false);
                _wrap = null;
            }
        }

        @Override
        public int getState() {
            return state;
        }

        private void onClose(boolean byUser) {
            state = -3;
            if (droped) {
                return;
            }
            droped = true;
            TopExBannerAdWrap w = _wrap;
            XiaomiSdk.activity.runOnUiThread(() -> {
                try {
                    if (banner_box.getParent() != null) {
                        ((ViewGroup) banner_box.getParent()).removeView(banner_box);
                    }
                    ad.destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                w.onClose(this, byUser);
            });
        }

        @Override
        public void onAdClick() {
            _wrap.onClick(this);
        }

        @Override
        public void onAdShow() {
            _wrap.onShow(this);
        }

        @Override
        public void onAdDismiss() {
            onClose(true);
        }

        @Override
        public void onRenderFail(int code, String msg) {
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (_wrap != null && !droped) {
                    _wrap.onErr(this, false, code, msg);
                }
            });
        }

        @Override
        public void onBannerAdLoadSuccess() {
            state = 0;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (_wrap != null && !droped) {
                    _wrap.onLoad(this);
                    if (_visible) {
                        _show();
                    }
                }
            });
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            state = -4;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (_wrap != null && !droped) {
                    _wrap.onErr(this, true, code, msg);
                }
            });
        }

        @Override
        public void onRenderSuccess() {
        }
    }

    private static class TopExtBannerAd_Native implements TopExtBannerAd_Api, NativeAd.NativeAdLoadListener,
            NativeAd.NativeAdInteractionListener {
        private volatile JsonObject _fmt;
        private volatile boolean _showed;
        private volatile boolean _visible;
        private volatile AnimatorSet bnn_anm;
        private volatile NativeAdData data;
        private volatile boolean droped;
        private volatile boolean rendered;
        private volatile int state = -2;
        private final String id;
        private final int index;
        private final NativeAd ad;
        private volatile TopExBannerAdWrap _wrap;
        private final ViewGroup bnn;
        private final ViewGroup.LayoutParams bnn_p;

        private TopExtBannerAd_Native(TopExBannerAdWrap wrap, String id, int index) {
            this.id = id;
            this.index = index;
            ad = new NativeAd();
            _wrap = wrap;
            bnn = (ViewGroup) LayoutInflater.from(XiaomiSdk.activity)
                    .inflate(R.layout.native_banner, XiaomiSdk.frameLayout, false);
            bnn_p = bnn.getLayoutParams();
            XiaomiSdk.frameLayout.removeView(bnn);
            bnn.findViewById(R.id.mimo_banner_view_close).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    TopExtBannerAd_Native.this.onClose(true);
                    return true;
                }
            });
        }

        @Override
        public String ids() {
            return id;
        }

        @Override
        public int idx() {
            return index;
        }

        private void onClose(boolean byUser) {
            state = -3;
            if (droped) {
                return;
            }
            droped = true;
            TopExBannerAdWrap w = _wrap;
            XiaomiSdk.activity.runOnUiThread(() -> {
                data = null;
                try {
                    if (bnn.getParent() != null) {
                        ((ViewGroup) bnn.getParent()).removeView(bnn);
                        if (bnn_anm != null) {
                            bnn_anm.cancel();
                            bnn_anm = null;
                        }
                    }
                    ad.destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                w.onClose(this, byUser);
            });
        }

        @Override
        public void load() {
            if (state == -2) {
                state = -1;
                ad.load(id, this);
            }
        }

        private void _render() {
            if (data != null && !rendered && !droped) {
                rendered = true;
                XiaomiSdk.activity.runOnUiThread(() -> {
                    if (data != null && !droped) {
                        try {
                            ((TextView) bnn.findViewById(R.id.mimo_banner_view_ad_mark))
                                    .setText("" + data.getAdMark());
                            ImageView view = bnn.findViewById(R.id.mimo_banner_border);
                            Glide.with(XiaomiSdk.activity).load(data.getImageList().get(0)).into(view);
                        } catch (Throwable e) {
                            onRenderFail(e);
                        }
                    }
                });
            }
        }

        private void _show() {
            if (state == 1) {
                return;
            }
            state = 1;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (bnn_anm == null && !droped && rendered && _visible) {
                    try {
                        if (_fmt != null) {
                            int fmtWidth = _fmt.get("width").getAsInt();
                            int fmtHeight = _fmt.get("height").getAsInt();
                            XiaomiSdk.frameLayout.addView(bnn, fmtWidth, fmtHeight);
                        } else {
                            XiaomiSdk.frameLayout.addView(bnn, bnn_p);
                        }
                        bnn.setY(0.0F);
                        bnn.setX(0.0F);
                        bnn_anm = TweenUtil.fastScale(bnn.findViewById(R.id.mimo_banner_download_tv), 312,
                                0.8F, 1.1F);
                        bnn_anm.start();
                        ad.registerAdView(bnn, this);
                    } catch (Throwable e) {
                        onRenderFail(e);
                    }
                }
            });
        }

        @Override
        public void show(JsonObject fmt) {
            _fmt = fmt;
            _visible = true;
            if (state == 0) {
                _render();
                _show();
            } else if (state == -2) {
                load();
            }
        }

        @Override
        public void hide() {
            _visible = false;
        }

        @Override
        public void destory() {
            _visible = false;
            if (_wrap != null) {
                onClose(false);
                _wrap = null;
            }
        }

        @Override
        public int getState() {
            return state;
        }

        private void onRenderFail(Throwable e) {
            e.printStackTrace();
            Log.e(getClass().getName(), e.toString());
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (_wrap != null && !droped) {
                    _wrap.onErr(this, false, 500, e.getMessage());
                }
            });
        }

        @Override
        public void onAdLoadSuccess(NativeAdData data) {
            if (droped) {
                return;
            }
            state = 0;
            this.data = data;
            _render();
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (_wrap != null && !droped) {
                    _wrap.onLoad(this);
                    if (_visible && !droped) {
                        _show();
                    }
                }
            });
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            state = -4;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (_wrap != null && !droped) {
                    _wrap.onErr(this, true, code, msg);
                }
            });
        }

        @Override
        public void onAdClick() {
            _wrap.onClick(this);
        }

        @Override
        public void onAdShow() {
            if (_showed) {
                return;
            }
            _showed = true;
            _wrap.onShow(this);
        }
    }

    private interface TopExtBannerAd_Api {
        void destory();

        int getState();

        void hide();

        String ids();

        int idx();

        void load();

        void show(JsonObject fmt);
    }

    private static class TopExBannerAdWrap {
        private volatile JsonObject _fmt;
        private volatile boolean _userClosed;
        private volatile boolean _visible;
        private volatile TopExtBannerAd_Api _nextAd;
        private final String KIND;
        private volatile int _width;
        private volatile int _height;
        private volatile int _ticks;
        private final String[] _natives;
        private final String[] _banners;
        private final int _max;
        private volatile TopExtBannerAd_Api _currentAd;

        public TopExBannerAdWrap(String[] natives, String[] banners) {
            KIND = "TopExBannerAd";
            _width = 640;
            _height = 120;
            _ticks = 0;
            _natives = natives;
            _banners = banners;
            _max = Math.min(natives.length, banners.length);
            XiaomiSdk.activity.runOnUiThread(() -> {
                ViewGroup group = (ViewGroup) LayoutInflater.from(XiaomiSdk.activity)
                        .inflate(R.layout.native_banner, XiaomiSdk.frameLayout, false);
                _width = group.getLayoutParams().width;
                _height = group.getLayoutParams().height;
            });
            onTimeout();
            _currentAd = new TopExtBannerAd_Native(this, _natives[0], 0);
            _currentAd.load();
        }

        // ticks once per second, rescheduling itself until another wrapper replaces this one
        private void onTimeout() {
            Sdk.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (topExBannerAd != TopExBannerAdWrap.this) {
                        return;
                    }
                    TopExBannerAdWrap.this.onTimeout();
                    TopExBannerAdWrap.this.onTick();
                }
            }, 1000L);
        }

        private void _next(boolean force) {
            TopExtBannerAd_Api current = _currentAd;
            int next = 0;
            if (current != null) {
                int candidate = _currentAd.idx() + 1;
                if (candidate < _max) {
                    next = candidate;
                }
            }
            if (!force && _currentAd != null && _currentAd.getState() >= -2) {
                if (_nextAd == null || _nextAd == _currentAd) {
                    _nextAd = new TopExtBannerAd_Native(this, _natives[next], next);
                    _nextAd.load();
                }
            } else {
                if (_currentAd != null) {
                    _currentAd.destory();
                }
                _currentAd = new TopExtBannerAd_Native(this, _natives[next], next);
                _currentAd.load();
                if (_nextAd != null) {
                    _nextAd.destory();
                }
                _nextAd = _currentAd;
            }
        }

        private void onTick() {
            XiaomiSdk.activity.runOnUiThread(() -> {
                _ticks++;
                if (_ticks % XiaomiCfg.topBannerUpdateTime == 0) {
                    if (_userClosed) {
                        _userClosed = false;
                        _next(true);
                    } else {
                        _next(false);
                    }
                }
            });
        }

        public void load() {
            if (!_userClosed) {
                _ticks = XiaomiCfg.topBannerUpdateTime - 1;
            }
        }

        public void show(JsonObject fmt) {
            _fmt = fmt;
            _visible = true;
            if (!_userClosed) {
                _currentAd.show(fmt);
            }
        }

        public void hide() {
            _visible = false;
            TopExtBannerAd_Api current = _currentAd;
            current.hide();
            if (current.getState() != -1) {
                _next(true);
            } else if (current == _currentAd && current.getState() != -1 && current.getState() != 0) {
                _next(true);
            }
        }

        private void do_user_hide() {
            _ticks = 0;
            _userClosed = true;
        }

        public void onErr(TopExtBannerAd_Api api, boolean onLoad, int code, String msg) {
            XiaomiSdk.cjs_ad_evt("TopExBannerAd", api.ids(), "onErr",
                    (onLoad ? "load" : "render") + ":" + code + ":" + msg);
            api.destory();
            TopExtBannerAd_Api next = _nextAd;
            TopExtBannerAd_Api current = _currentAd;
            if (api instanceof TopExtBannerAd_Native) {
                // fall back to a plain banner at the same place index
                if (current == api) {
                    _currentAd = new TopExtBannerAd_Banner(this, _banners[api.idx()], api.idx(), _width, _height);
                    if (next == api) {
                        _nextAd = _currentAd;
                    }
                    _currentAd.load();
                } else if (next == api) {
                    _nextAd = new TopExtBannerAd_Banner(this, _banners[api.idx()], api.idx(), _width, _height);
                    if (current == api) {
                        _currentAd = _nextAd;
                    }
                    _nextAd.load();
                }
            } else if (_visible) {
                if (next == api) {
                    _nextAd = null;
                }
                load();
            }
        }

        public void onLoad(TopExtBannerAd_Api api) {
            if (_visible && _nextAd == api) {
                XiaomiSdk.cjs_ad_evt("TopExBannerAd", api.ids(), "onLoad", null);
            }
            if (_nextAd != api && _nextAd != _currentAd) {
                if (_nextAd != null) {
                    _nextAd.destory();
                }
                _nextAd = api;
            }
            if (_visible) {
                if (_currentAd != api) {
                    if (_currentAd != null) {
                        _currentAd.destory();
                    }
                    _currentAd = api;
                }
                if (!_userClosed) {
                    api.show(_fmt);
                }
            }
        }

        public void onShow(TopExtBannerAd_Api api) {
            XiaomiSdk.cjs_ad_evt("TopExBannerAd", api.ids(), "onShow", null);
        }

        public void onClose(TopExtBannerAd_Api api, boolean byUser) {
            XiaomiSdk.cjs_ad_evt("TopExBannerAd", api.ids(), "onClose", null);
            if (byUser) {
                api.destory();
                do_user_hide();
            }
        }

        public void onClick(TopExtBannerAd_Api api) {
            XiaomiSdk.cjs_ad_evt("TopExBannerAd", api.ids(), "onClick", null);
            api.destory();
            do_user_hide();
        }
    }

    static class InsertPicAdWrap implements NativeAd.NativeAdLoadListener, NativeAd.NativeAdInteractionListener,
            InterstitialAd.InterstitialAdLoadListener, InterstitialAd.InterstitialAdInteractionListener {
        private volatile String currentId;
        private volatile boolean currentNative;
        private volatile int index;
        private volatile boolean retryed;
        private volatile boolean visible;
        private final String KIND;
        private volatile int state;
        private volatile float scale;
        private final String[] native_places;
        private final String[] insert_places;
        private final int max_place;
        private final ViewGroup bnn;
        final View bnn_close;
        private final ImageView picture_view;
        private final RelativeLayout box;
        private volatile NativeAd nativeAd;
        private volatile InterstitialAd insertAd;

        public InsertPicAdWrap(String[] native_places, String[] insert_places) {
            KIND = "InsertPicAd";
            state = -2;
            index = -1;
            scale = 1.0F;
            this.native_places = native_places;
            this.insert_places = insert_places;
            max_place = Math.min(native_places.length, insert_places.length);
            bnn = (ViewGroup) LayoutInflater.from(XiaomiSdk.activity)
                    .inflate(R.layout.mimo_interstitial_view_vertical, null, false);
            bnn_close = bnn.findViewById(R.id.mimo_interstitial_close_img);
            bnn_close.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InsertPicAdWrap.this.onClose(true);
                    }
                    return true;
                }
            });
            // swallow touches so they don't reach the game underneath
            bnn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            picture_view = bnn.findViewById(R.id.mimo_interstitial_ad_picture_view);
            box = new EventRecordRelativeLayout(XiaomiSdk.activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            bnn.addView(box, 0, params);
            picture_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layoutParams = InsertPicAdWrap.this.box.getLayoutParams();
                    int height = (int) (InsertPicAdWrap.this.bnn.findViewById(R.id.mimo_interstitial_ad_image_layout)
                            .getMeasuredHeight() * Math.max(1.0F, InsertPicAdWrap.this.scale));
                    // setting the params asks for another layout: only when the height changed, or it never ends
                    if (layoutParams.height != height) {
                        layoutParams.height = height;
                        InsertPicAdWrap.this.box.setLayoutParams(layoutParams);
                    }
                }
            });
            nativeAd = new NativeAd();
            insertAd = new InterstitialAd();
        }

        private synchronized void _next() {
            this.index = this.index + 1;
            if (this.index >= max_place) {
                this.index = 0;
            }
            currentId = retryed ? insert_places[this.index] : native_places[this.index];
            currentNative = !retryed;
        }

        private void _retry() {
            retryed = true;
            currentId = retryed ? insert_places[index] : native_places[index];
            currentNative = !retryed;
            _load();
        }

        private void _load() {
            state = -1;
            if (currentNative) {
                nativeAd.load(currentId, this);
            } else {
                insertAd.loadAd(currentId, this);
            }
        }

        private void _render(NativeAdData data) {
            Glide.with(XiaomiSdk.activity).load(data.getImageList().get(0)).into(picture_view);
            ((TextView) bnn.findViewById(R.id.mimo_interstitial_tv_adMark)).setText(data.getAdMark());
            if (data.getTitle() != null) {
                ((TextView) bnn.findViewById(R.id.mimo_interstitial_brand)).setText(data.getTitle());
            }
            if (data.getDesc() != null) {
                ((TextView) bnn.findViewById(R.id.mimo_interstitial_summary))
                        .setText(data.getTitle() + "\n" + data.getDesc());
            }
            ((TextView) bnn.findViewById(R.id.mimo_interstitial_download_btn)).setText(data.getButtonText());
        }

        private void _show() {
            state = 1;
            if (currentNative) {
                XiaomiSdk.frameLayout.addView(bnn);
                nativeAd.registerAdView(box, this);
                // the close button appears after a short delay
                bnn_close.setVisibility(View.INVISIBLE);
                Sdk.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        XiaomiSdk.activity.runOnUiThread(() -> bnn_close.setVisibility(View.VISIBLE));
                    }
                }, 1100L);
                XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onShow", null);
            } else {
                insertAd.show(XiaomiSdk.activity, this);
            }
        }

        private void _hide() {
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (bnn.getParent() != null) {
                    ((ViewGroup) bnn.getParent()).removeView(bnn);
                }
            });
        }

        public void load() {
            if (state != 0) {
                if (state == -1) {
                    return;
                }
                retryed = false;
                _next();
                _load();
            } else {
                XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onLoad", null);
            }
        }

        public void show(float scale) {
            this.scale = scale;
            if (!visible) {
                visible = true;
                if (state == 0) {
                    _show();
                } else {
                    load();
                }
            }
        }

        public void hide() {
            if (visible) {
                visible = false;
                if (state > 0) {
                    onClose(false);
                } else {
                    _hide();
                }
            }
        }

        private void onClose(boolean clicked) {
            visible = false;
            XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onClose", null);
            _hide();
            state = -2;
            NativeAd oldNativeAd = this.nativeAd;
            InterstitialAd oldInsertAd = this.insertAd;
            this.nativeAd = new NativeAd();
            this.insertAd = new InterstitialAd();
            XiaomiSdk.activity.runOnUiThread(() -> {
                try {
                    oldNativeAd.destroy();
                } catch (Throwable e) {
                }
                try {
                    oldInsertAd.destroy();
                } catch (Throwable e) {
                }
            });
            if (clicked) {
                XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onClick", null);
            }
        }

        @Override
        public void onAdLoadSuccess(NativeAdData data) {
            state = 0;
            XiaomiSdk.activity.runOnUiThread(() -> {
                _render(data);
                if (visible) {
                    _show();
                }
            });
            Log.d("js: InsertPicAd.onload",
                    data.getAdMark() + " , " + data.getTitle() + ", " + data.getDesc() + ", " + data.getButtonText());
        }

        @Override
        public void onAdLoadSuccess() {
            state = 0;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (visible) {
                    _show();
                }
            });
            Log.d("js: InsertPicAd.onload", "");
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            if (!retryed && visible) {
                _retry();
            } else {
                state = -3;
                XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onErr", "loadErr:" + code + ":" + msg);
            }
        }

        @Override
        public void onAdClick() {
            XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onClick", null);
            hide();
        }

        @Override
        public void onAdShow() {
            if (state == 1) {
                XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onShow", null);
            }
        }

        @Override
        public void onAdClosed() {
            onClose(true);
        }

        @Override
        public void onRenderFail(int code, String msg) {
            hide();
            XiaomiSdk.cjs_ad_evt("InsertPicAd", currentId, "onErr", "loadErr:" + code + ":" + msg);
        }

        @Override
        public void onVideoEnd() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoStart() {
        }
    }

    private static class DoubleCtrAdWrap implements NativeAd.NativeAdLoadListener, NativeAd.NativeAdInteractionListener {
        private static ViewGroup v_body;
        private static ViewGroup v_body_banner;
        private static View v_body_banner_close;
        private volatile NativeAd ad;
        private volatile NativeAdData data;
        private volatile JsonObject fmt;
        private volatile ViewGroup v_see;
        private volatile ImageButton v_see_btn;
        private volatile ImageView v_see_tip;
        private volatile boolean visible;
        private volatile int state = -2;
        private final String KIND;
        private volatile int index;
        private volatile boolean retryed;
        private final String[] places;

        public DoubleCtrAdWrap(String[] places) {
            KIND = "DoubleCtrAd";
            index = -1;
            retryed = false;
            this.places = places;
            recycle();
        }

        private void recycle() {
            NativeAd oldAd = this.ad;
            View oldSee = this.v_see;
            View oldBody = DoubleCtrAdWrap.v_body;
            visible = false;
            data = null;
            state = -2;
            this.ad = new NativeAd();
            v_see_btn = new ImageButton(XiaomiSdk.activity);
            v_see_btn.setScaleType(ImageView.ScaleType.FIT_XY);
            v_see_btn.setAlpha(0.01F);
            this.v_see = new RelativeLayout(XiaomiSdk.activity);
            this.v_see.setBackgroundColor(32633329);
            v_see_tip = new ImageView(XiaomiSdk.activity);
            this.v_see.addView(v_see_tip);
            this.v_see.addView(v_see_btn);
            v_body_banner = (ViewGroup) LayoutInflater.from(XiaomiSdk.activity)
                    .inflate(R.layout.mimo_banner_d, XiaomiSdk.frameLayout, false);
            v_body_banner_close = v_body_banner.findViewById(R.id.mimo_banner_view_close);
            v_body_banner_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XiaomiSdk.cjs_ad_evt("DoubleCtrAd", DoubleCtrAdWrap.this.places[DoubleCtrAdWrap.this.index],
                            "onClick", null);
                    DoubleCtrAdWrap.this.onClose();
                }
            });
            XiaomiSdk.frameLayout.removeView(v_body_banner);
            DoubleCtrAdWrap.v_body = new RelativeLayout(XiaomiSdk.activity);
            DoubleCtrAdWrap.v_body.setBackgroundColor(32633329);
            ImageView view = v_body_banner.findViewById(R.id.mimo_banner_border);
            view.setBackgroundColor(1721342361);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(2, 2, 2, 2);
            v_body_banner.setLayoutParams(layoutParams);
            if (oldAd != null) {
                XiaomiSdk.activity.runOnUiThread(() -> {
                    if (oldSee.getParent() != null) {
                        XiaomiSdk.frameLayout.removeView(oldSee);
                    }
                    if (oldBody.getParent() != null) {
                        XiaomiSdk.frameLayout.removeView(oldBody);
                    }
                    try {
                        oldAd.destroy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        private synchronized void _next() {
            index++;
            if (index >= places.length) {
                index = 0;
            }
            retryed = true;
            state = -1;
            data = null;
            ad.load(places[index], this);
        }

        public void load() {
            if (visible) {
                return;
            }
            if (state == 0) {
                XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onLoad", null);
            } else if (state != -1) {
                _next();
                retryed = false;
            }
        }

        public void show(JsonObject fmt) {
            this.fmt = fmt;
            visible = true;
            if (state != 0 && state != 1) {
                if (state != -1) {
                    _next();
                }
            } else {
                _show();
                XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onShow", null);
            }
        }

        public void hide() {
            if (visible) {
                visible = false;
                if (state != -1 && state != 0) {
                    recycle();
                }
            }
        }

        private void onClose() {
            XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onClose", null);
            recycle();
        }

        private void _setSeeRes(int style) {
            if (style == -1) {
                v_see_tip.setImageAlpha(0);
                v_see_btn.setImageAlpha(0);
            } else {
                v_see_tip.setImageAlpha(255);
                v_see_btn.setImageAlpha(255);
            }
            if (style < 0 || style >= XiaomiCfg.see_btn_resources.length) {
                style = 0;
            }
            v_see_tip.setImageResource(XiaomiCfg.see_btn_resources[style % XiaomiCfg.see_btn_resources.length]);
            v_see_btn.setImageResource(XiaomiCfg.see_btn_resources[style % XiaomiCfg.see_btn_resources.length]);
        }

        private void _render() {
            ImageView view = v_body_banner.findViewById(R.id.mimo_banner_border);
            if (data.getImageList() != null && data.getImageList().size() > 0) {
                Glide.with(XiaomiSdk.activity).load(data.getImageList().get(0)).into(view);
            } else if (data.getIconUrl() != null) {
                Glide.with(XiaomiSdk.activity).load(data.getIconUrl()).into(view);
            }
            ((TextView) v_body_banner.findViewById(R.id.mimo_banner_view_ad_mark)).setText(data.getAdMark());
            ((TextView) v_body_banner.findViewById(R.id.mimo_banner_download_tv)).setText(data.getButtonText());
        }

        private void _show() {
            if (!visible) {
                return;
            }
            state = 1;
            ViewParent parent = v_see.getParent();
            boolean firstShow = parent == null;
            JsonObject see = fmt.getAsJsonObject("see");
            JsonObject body = fmt.getAsJsonObject("body");
            float seeScale;
            if (see.has("scale")) {
                seeScale = see.get("scale").getAsFloat();
            } else {
                seeScale = 1.0F;
            }
            float seeWidth = see.get("width").getAsFloat() * seeScale;
            float seeHeight = see.get("height").getAsFloat() * seeScale;
            float seeX = see.get("x").getAsFloat();
            float seeY = see.get("y").getAsFloat();
            float bodyOffsetX = 0.0F;
            float seeOffsetX;
            float seeOffsetY;
            // a scaled-up view grows around its center
            if (seeScale > 1.0F) {
                seeOffsetX = (seeWidth - see.get("width").getAsFloat()) / 2.0F;
                seeOffsetY = (seeHeight - see.get("height").getAsFloat()) / 2.0F;
                seeX -= seeOffsetX;
                seeY -= seeOffsetY;
            } else {
                seeOffsetX = 0.0F;
                seeOffsetY = 0.0F;
            }
            v_see.setX(seeX);
            v_see.setY(seeY);
            v_see_tip.setX(seeOffsetX);
            v_see_tip.setY(seeOffsetY);
            float bodyScale;
            if (body.has("scale")) {
                bodyScale = body.get("scale").getAsFloat();
            } else {
                bodyScale = 1.0F;
            }
            float bodyWidth = body.get("width").getAsFloat() * bodyScale;
            float bodyHeight = body.get("height").getAsFloat() * bodyScale;
            float bodyX = body.get("x").getAsFloat();
            float bodyY = body.get("y").getAsFloat();
            float bodyOffsetY;
            if (bodyScale > 1.0F) {
                bodyOffsetX = (bodyWidth - body.get("width").getAsFloat()) / 2.0F;
                bodyOffsetY = (bodyHeight - body.get("height").getAsFloat()) / 2.0F;
                bodyX -= bodyOffsetX;
                bodyY -= bodyOffsetY;
            } else {
                bodyOffsetY = 0.0F;
            }
            v_body.setX(bodyX);
            v_body.setY(bodyY);
            v_body_banner.setX(bodyOffsetX);
            v_body_banner.setY(bodyOffsetY);
            if (firstShow) {
                _setSeeRes(see.has("style") ? see.get("style").getAsInt() : 0);
                v_body.addView(v_body_banner, body.get("width").getAsInt(),
                        body.get("height").getAsInt());
                XiaomiSdk.frameLayout.addView(v_see, (int) seeWidth, (int) seeHeight);
                XiaomiSdk.frameLayout.addView(v_body, (int) bodyWidth, (int) bodyHeight);
                ad.registerAdView(v_see_btn, this);
                ad.registerAdView(v_body, this);
            } else {
                ViewGroup.LayoutParams seeParams = v_see.getLayoutParams();
                seeParams.width = (int) seeWidth;
                seeParams.height = (int) seeHeight;
                v_see.setLayoutParams(seeParams);
                ViewGroup.LayoutParams bannerParams = v_body_banner.getLayoutParams();
                bannerParams.width = body.get("width").getAsInt();
                bannerParams.height = body.get("height").getAsInt();
                v_body_banner.setLayoutParams(bannerParams);
                ViewGroup.LayoutParams bodyParams = v_body.getLayoutParams();
                bodyParams.width = (int) bodyWidth;
                bodyParams.height = (int) bodyHeight;
                v_body.setLayoutParams(bodyParams);
            }
            ViewGroup.LayoutParams tipParams = v_see_tip.getLayoutParams();
            tipParams.width = see.get("width").getAsInt();
            tipParams.height = see.get("height").getAsInt();
            v_see_tip.setLayoutParams(tipParams);
            ViewGroup.LayoutParams btnParams = v_see_btn.getLayoutParams();
            btnParams.width = (int) seeWidth;
            btnParams.height = (int) seeHeight;
            v_see_btn.setLayoutParams(btnParams);
        }

        @Override
        public void onAdLoadSuccess(NativeAdData data) {
            state = 0;
            this.data = data;
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (this.data != null) {
                    _render();
                    if (visible) {
                        _show();
                    }
                }
            });
            XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onLoad", null);
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            state = -3;
            if (!retryed) {
                XiaomiSdk.activity.runOnUiThread(() -> _next());
            } else {
                XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onErr", "loadErr:" + code + ":" + msg);
            }
        }

        @Override
        public void onAdClick() {
            XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onClick", null);
            XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onClose", null);
            XiaomiSdk.activity.runOnUiThread(() -> {
                try {
                    hide();
                } catch (Throwable e) {
                }
            });
        }

        @Override
        public void onAdShow() {
            XiaomiSdk.cjs_ad_evt("DoubleCtrAd", places[index], "onShow", null);
        }
    }

    private static class InsertVideoAdWrap implements InterstitialAd.InterstitialAdLoadListener,
            InterstitialAd.InterstitialAdInteractionListener {
        private volatile boolean visible;
        private final String KIND;
        private volatile int state;
        private volatile int index;
        private volatile boolean retryed;
        private final String[] places;
        private volatile InterstitialAd ad;

        public InsertVideoAdWrap(String[] places) {
            KIND = "InsertVideoAd";
            state = -2;
            index = -1;
            retryed = false;
            this.places = places;
            ad = new InterstitialAd();
        }

        private synchronized void _next() {
            index++;
            if (index >= places.length) {
                index = 0;
            }
        }

        private void _retry() {
            _next();
            retryed = true;
            state = -1;
            ad.loadAd(places[index], this);
        }

        public void load() {
            if (state != -1 && state != 0) {
                state = -1;
                _next();
                retryed = false;
                ad.loadAd(places[index], this);
            } else if (state == 0) {
                XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onLoad", null);
            }
        }

        public void show() {
            visible = true;
            if (state == 0) {
                _realShow();
            } else {
                load();
                visible = true;
            }
        }

        public void hide() {
            if (visible) {
                visible = false;
            }
            recycle();
        }

        private void recycle() {
            InterstitialAd oldAd = this.ad;
            state = -2;
            this.ad = new InterstitialAd();
            visible = false;
            XiaomiSdk.activity.runOnUiThread(() -> {
                try {
                    oldAd.destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
        }

        private void _realShow() {
            try {
                ad.show(XiaomiSdk.activity, this);
            } catch (Throwable e) {
                recycle();
                Log.e("cjs:InsertVideoAd", "show_err", e);
            }
        }

        @Override
        public void onAdLoadSuccess() {
            XiaomiSdk.activity.runOnUiThread(() -> {
                XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onLoad", null);
                state = 0;
                if (visible) {
                    _realShow();
                }
            });
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (!retryed) {
                    _retry();
                } else {
                    state = -3;
                    XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onErr", "loadErr:" + code + ":" + msg);
                    recycle();
                }
            });
        }

        @Override
        public void onAdClick() {
            XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onClick", null);
            state = 2;
        }

        @Override
        public void onAdShow() {
            XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onShow", null);
            state = 1;
        }

        @Override
        public void onAdClosed() {
            XiaomiSdk.activity.runOnUiThread(() -> {
                state *= 2;
                XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onClose", null);
                hide();
            });
        }

        @Override
        public void onRenderFail(int code, String msg) {
            XiaomiSdk.activity.runOnUiThread(() -> {
                XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onErr", "showErr:" + code + ":" + msg);
                hide();
            });
        }

        @Override
        public void onVideoEnd() {
            XiaomiSdk.cjs_ad_evt("InsertVideoAd", places[index], "onComplete", null);
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoStart() {
        }
    }

    private static class RewardVideoAdWrap implements RewardVideoAd.RewardVideoLoadListener,
            RewardVideoAd.RewardVideoInteractionListener {
        public volatile boolean visible;
        private final String KIND;
        public volatile int state;
        private volatile int index;
        private volatile boolean retryed;
        public final String[] places;
        private volatile RewardVideoAd ad;

        public RewardVideoAdWrap(String[] places) {
            KIND = "RewardVideoAd";
            state = -2;
            index = -1;
            retryed = false;
            this.places = places;
            ad = new RewardVideoAd();
        }

        private synchronized void _next() {
            index++;
            if (index >= places.length) {
                index = 0;
            }
        }

        private void _retry() {
            _next();
            retryed = true;
            state = -1;
            ad.loadAd(places[index], this);
        }

        private void _newAd() {
            RewardVideoAd oldAd = this.ad;
            this.ad = new RewardVideoAd();
            try {
                oldAd.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void recycle(boolean closed) {
            _newAd();
            visible = false;
            state = -2;
        }

        public void load() {
            visible = false;
            if (state == 0) {
                XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onLoad", null);
            } else if (state != -1) {
                _next();
                retryed = false;
                state = -1;
                ad.loadAd(places[index], this);
            }
        }

        public void show() {
            visible = true;
            if (state != 0) {
                load();
                visible = true;
            } else {
                ad.showAd(XiaomiSdk.activity, this);
            }
        }

        public void hide() {
            if (visible) {
                visible = false;
                if (state != 0) {
                    recycle(false);
                }
            }
        }

        @Override
        public void onAdLoadSuccess() {
            XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onLoad", null);
            state = 0;
            if (visible) {
                show();
            }
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            if (!retryed) {
                _retry();
            } else {
                state = -3;
                XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onErr", "loadFail:" + code + ":" + msg);
                recycle(false);
            }
        }

        @Override
        public void onAdClick() {
            state = 2;
            XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onClick", null);
        }

        @Override
        public void onAdDismissed() {
            XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onClose", null);
            recycle(true);
        }

        @Override
        public void onAdFailed(String msg) {
            XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onErr", "showFail:" + msg);
            recycle(false);
        }

        @Override
        public void onReward() {
            XiaomiSdk.cjs_ad_evt("RewardVideoAd", places[index], "onReward", null);
        }

        @Override
        public void onAdPresent() {
        }

        @Override
        public void onAdRequestSuccess() {
        }

        @Override
        public void onPicAdEnd() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoStart() {
        }
    }

    private static class BannerAdWrap implements BannerAd.BannerLoadListener, BannerAd.BannerInteractionListener {
        private volatile JsonObject fmt;
        private volatile boolean visible;
        private final String KIND;
        private volatile int state;
        private volatile int index;
        private volatile boolean retryed;
        private final String[] places;
        private volatile BannerAd ad;
        private final RelativeLayout box;

        public BannerAdWrap(String[] places) {
            KIND = "BannerAd";
            state = -2;
            index = -1;
            retryed = false;
            this.places = places;
            ad = new BannerAd();
            box = new RelativeLayout(XiaomiSdk.activity);
        }

        private synchronized void _next() {
            index++;
            if (index >= places.length) {
                index = 0;
            }
        }

        private void _retry() {
            _next();
            retryed = true;
            state = -1;
            ad.loadAd(places[index], this);
        }

        public void load() {
            if (state != -1 && state != 0) {
                _next();
                state = -1;
                retryed = false;
                ad.loadAd(places[index], this);
            } else if (state == 0) {
                XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onLoad", null);
            }
        }

        public void show(JsonObject fmt) {
            this.fmt = fmt;
            visible = true;
            if (state == 0) {
                _realShow();
            } else {
                load();
            }
        }

        public void hide() {
            if (visible) {
                visible = false;
                BannerAd oldAd = this.ad;
                this.ad = new BannerAd();
                state = -2;
                XiaomiSdk.activity.runOnUiThread(() -> {
                    if (box.getParent() != null) {
                        XiaomiSdk.frameLayout.removeView(box);
                    }
                    try {
                        oldAd.destroy();
                    } catch (Throwable e) {
                    }
                });
            }
        }

        private void _realShow() {
            XiaomiSdk.activity.runOnUiThread(() -> {
                if (visible) {
                    if (fmt.has("x") && fmt.has("y")) {
                        box.setX(fmt.get("x").getAsFloat());
                        box.setY(fmt.get("y").getAsFloat());
                    } else if (fmt.has("y")) {
                        box.setY(fmt.get("y").getAsFloat());
                    }
                    if (box.getParent() != null) {
                        XiaomiSdk.frameLayout.removeView(box);
                    }
                    if (fmt.has("width") && fmt.has("height")) {
                        XiaomiSdk.frameLayout.addView(box, fmt.get("width").getAsInt(),
                                fmt.get("height").getAsInt());
                    } else {
                        XiaomiSdk.frameLayout.addView(box);
                    }
                    ad.showAd(XiaomiSdk.activity, box, this);
                }
            });
        }

        private void recycle() {
            BannerAd oldAd = this.ad;
            this.ad.destroy();
            this.ad = new BannerAd();
            state = -2;
            XiaomiSdk.activity.runOnUiThread(() -> {
                try {
                    oldAd.destroy();
                } catch (Throwable e) {
                }
            });
        }

        @Override
        public void onBannerAdLoadSuccess() {
            XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onLoad", null);
            state = 0;
            if (visible) {
                _realShow();
            }
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            if (!retryed) {
                _retry();
            } else {
                state = -3;
                XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onErr", "loadErr:" + code + ":" + msg);
            }
        }

        @Override
        public void onAdClick() {
            XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onClick", null);
        }

        @Override
        public void onAdShow() {
            state = 1;
            XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onShow", null);
        }

        @Override
        public void onAdDismiss() {
            state = 2;
            XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onClose", null);
        }

        @Override
        public void onRenderFail(int code, String msg) {
            recycle();
            XiaomiSdk.cjs_ad_evt("BannerAd", places[index], "onErr", "showErr:" + code + ":" + msg);
        }

        @Override
        public void onRenderSuccess() {
        }
    }
}
