/*
 * Tests XiaomiSdk's answers to the game under Robolectric. Each test calls XiaomiSdk's static
 * methods as the game would, drains the main looper with pass, and reads the JSON answers back
 * from the bridge's log. Setup gives every ad place a per-test suffix, and events keeps only
 * suffixed places, because ads from earlier tests can still answer. Setup also hides every ad
 * except the top banner, which tests hide themselves.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.PlayExample.answerPermissions;
import static org.cocos2dx.javascript.PlayExample.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.glife.tytapk.mi.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiaomiSdkTest {
    private AppActivity activity;
    private FrameLayout frame;
    /**
     * A suffix unique to each test, taken from nanoTime; places appends it to the ids and events
     * strips it off again.
     */
    private String run;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The frame that ads and pages are added to; the tests count and inspect its children.
        frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // new place ids make XiaomiSdk start each ad afresh, as the game's new ids would
        run = "-" + System.nanoTime();
        XiaomiCfg.rewards = places("reward", "reward-2");
        XiaomiCfg.banners = places("banner", "banner-2");
        XiaomiCfg.insertVideos = places("video", "video-2");
        XiaomiCfg.insertPics = places("pic", "pic-2");
        XiaomiCfg.native480 = places("native480", "native480-2");
        XiaomiCfg.native1000 = places("native1000", "native1000-2");
        // Hiding each ad clears views a previous test left in the frame, and pass(0) runs the
        // resulting removals before the test body starts.
        XiaomiSdk.rewardVideoAd("hide");
        XiaomiSdk.bannerAd("hide", "");
        XiaomiSdk.insertVideoAd("hide");
        XiaomiSdk.doubleCtrAd("hide", "");
        XiaomiSdk.insertPicAd("hide", "");
        pass(0);
    }

    @After
    public void restoreTopBannerTime() {
        // Tests shorten this static value, and restoring 30 stops the next test from running
        // one-second rounds.
        XiaomiCfg.topBannerUpdateTime = 30;
    }

    // a top banner left shown would go on showing in the next tests
    private void hideTopBanner() throws Exception {
        XiaomiSdk.topExBannerAd("hide", "");
        pass(0);
    }

    private String[] places(String... names) {
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // An empty name stays empty, giving a blank place that fails to load. For example,
            // places("", "native480-2") gives "" and "native480-2" plus the suffix.
            ids[i] = names[i].isEmpty() ? "" : names[i] + run;
        }
        return ids;
    }

    // what reached the engine's bridge as CallHelper.call(name, json), decoded as the game's decodeURIComponent does
    private List<JsonObject> answers(String name) throws Exception {
        // The bridge logs each call as CallHelper.call("name", "encoded"). The prefix and the last
        // two characters are cut off, leaving only the encoded JSON.
        String prefix = "CallHelper.call(\"" + name + "\", \"";
        List<JsonObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                // JsURIComponent never outputs +, so URLDecoder reads the text exactly as
                // decodeURIComponent would.
                String json = URLDecoder.decode(item.msg.substring(prefix.length(), item.msg.length() - 2), "UTF-8");
                found.add(JsonParser.parseString(json).getAsJsonObject());
            }
        }
        return found;
    }

    // this test's ad events as event@place, without the ones that ads of earlier tests still send
    private List<String> events(String kind) throws Exception {
        List<String> found = new ArrayList<>();
        for (JsonObject answer : answers(kind)) {
            String place = answer.get("place").getAsString();
            // Errors at a blank place carry no suffix, so they are kept too. For example, onLoad
            // at "reward-2" plus the suffix becomes "onLoad@reward-2".
            if (place.isEmpty() || place.endsWith(run)) {
                found.add(answer.get("event").getAsString() + "@" + place.replace(run, ""));
            }
        }
        return found;
    }

    private int sdkInitState() throws Exception {
        List<JsonObject> states = answers("sdkInit");
        // The last answer is the newest state. With no answer at all, get(-1) throws
        // IndexOutOfBoundsException.
        return states.get(states.size() - 1).get("state").getAsInt();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Dispatches a raw down and up at (1,1) inside the view, which reaches touch listeners
        // that performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private View shown(int layoutChildId) {
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Looks inside each child of the frame, so an ad's view is found wherever XiaomiSdk
            // put it; null means no shown ad holds that id.
            View found = frame.getChildAt(i).findViewById(layoutChildId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startHandsTheActivityToXiaomiSdkAndTheGameCenterInit() throws Exception {
        assertSame(activity, XiaomiSdk.activity);
        XiaomiSdk.openPrivacy("p", "c");
        pass(0);
        assertTrue(frame.getChildAt(0) instanceof PrivacyWebView);
    }

    @Test
    public void pkgInfoHoldsThePackageAndTheManifestAppId() {
        JsonObject info = XiaomiSdk.pkgInfo();
        assertEquals("com.glife.tytapk.mi", info.get("packageName").getAsString());
        assertEquals("xiaomi-app-id-placeholder", info.get("XIAOMI_APP_ID").getAsString());
    }

    @Test
    public void isInDebugFollowsTheDebuggableFlag() {
        assertFalse(XiaomiSdk.isInDebug());
        // The flag is set on the live ApplicationInfo, and setting it flips the next answer, so
        // isInDebug reads it at call time.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(XiaomiSdk.isInDebug());
    }

    @Test
    public void openPrivacyShowsThePageUntilItsCloseControlIsTapped() throws Exception {
        XiaomiSdk.openPrivacy("隐私政策", "<p>We keep no data.</p>");
        pass(0);
        PrivacyWebView page = (PrivacyWebView) frame.getChildAt(0);
        // The shadow records the last loadDataWithBaseURL, so the HTML that loadTemp built is
        // checked without rendering it.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<title>隐私政策</title>") && html.contains("<p>We keep no data.</p>"));
        // Child 0 of the page is the close label added by loadTemp; clicking it leaves the frame
        // empty.
        page.getChildAt(0).performClick();
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void sdkInitAsksForMissingPermissionsAndAnswersAtOnceWhenGranted() throws Exception {
        XiaomiSdk.sdkInit();
        pass(0);
        assertEquals(AppActivity.PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers("sdkInit").isEmpty());
        answerPermissions(activity, true);
        XiaomiSdk.sdkInit();
        pass(0);
        // The answer to the granted request plus the immediate answer to the second sdkInit make
        // two, and the last one holds state 1.
        assertEquals(2, answers("sdkInit").size());
        assertEquals(1, sdkInitState());
    }

    @Test
    public void permissionResultAnswersDeniedTwoAndGrantedOne() throws Exception {
        XiaomiSdk.sdkInit();
        pass(0);
        answerPermissions(activity, false);
        pass(0);
        assertEquals(2, sdkInitState());
        // Code 1 is not PERMISSION_REQUEST, so AppActivity does not forward it and the count stays
        // at one.
        activity.onRequestPermissionsResult(1, new String[0], new int[] {-1});
        pass(0);
        assertEquals("another request's result is not XiaomiSdk's", 1, answers("sdkInit").size());
        XiaomiSdk.sdkInit();
        pass(0);
        answerPermissions(activity, true);
        pass(0);
        assertEquals(1, sdkInitState());
    }

    @Test
    public void loginAnswersTheAccountAndBusyWhileOneIsPending() throws Exception {
        XiaomiSdk.login();
        // The second login, made while the first is pending, is answered first with -18006 "busy"
        // and no data; the first one then succeeds.
        XiaomiSdk.login();
        pass(0);
        List<JsonObject> answers = answers("login_cbk");
        assertEquals(-18006, answers.get(0).get("code").getAsInt());
        assertEquals("busy", answers.get(0).get("msg").getAsString());
        assertFalse(answers.get(0).has("data"));
        JsonObject ok = answers.get(1);
        assertEquals(0, ok.get("code").getAsInt());
        JsonObject data = ok.getAsJsonObject("data");
        assertFalse(data.get("uid").getAsString().isEmpty());
        assertFalse(data.get("session").getAsString().isEmpty());
        assertFalse(data.get("nick").getAsString().isEmpty());
        assertEquals("com.glife.tytapk.mi", data.getAsJsonObject("pkg").get("packageName").getAsString());
    }

    @Test
    public void backKeyIsTakenOnlyAfterSignInAndExitEndsTheProcess() throws Exception {
        // With the session cleared, miCommon lets the back key through until login sets a session.
        XiaomiSdk.miCommon.session = null;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(XiaomiSdk.miCommon.onKeyDown(KeyEvent.KEYCODE_BACK));
        pass(0);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        XiaomiSdk.login();
        pass(0);
        // A key other than back is not taken, so the engine's false is returned.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // pass lets the exit run before the check that the process was killed.
        pass(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndCloses() throws Exception {
        // hidden while still loading: the next load starts afresh
        XiaomiSdk.rewardVideoAd("show");
        XiaomiSdk.rewardVideoAd("hide");
        XiaomiSdk.rewardVideoAd("load");
        pass(0);
        XiaomiSdk.rewardVideoAd("show");
        pass(0);
        // Only reward-2 appears: the show that was hidden while loading sent no events.
        assertEquals(Arrays.asList("onLoad@reward-2", "onReward@reward-2", "onClose@reward-2"),
                events("RewardVideoAd"));
    }

    @Test
    public void bannerShowsAtTheFmtPlaceOrPlainWithEmptyFmtAndHides() throws Exception {
        XiaomiSdk.bannerAd("load", "");
        pass(0);
        // x and y in fmt become the box's position and width its layout width; the height is not
        // checked here.
        XiaomiSdk.bannerAd("show", "{\"x\":10,\"y\":900,\"width\":640,\"height\":100}");
        pass(0);
        ViewGroup box = (ViewGroup) frame.getChildAt(0);
        assertEquals(Arrays.asList(10f, 900f, 640), Arrays.asList(box.getX(), box.getY(), box.getLayoutParams().width));
        assertEquals(1, box.getChildCount());
        // A show with only y moves the same box: the frame still has one child, now at y 800.
        XiaomiSdk.bannerAd("show", "{\"y\":800}");
        pass(0);
        assertEquals(Arrays.asList(1, 800f), Arrays.asList(frame.getChildCount(), box.getY()));
        XiaomiSdk.bannerAd("hide", "");
        pass(0);
        assertEquals(0, frame.getChildCount());
        XiaomiSdk.bannerAd("show", "");
        pass(0);
        assertEquals(1, frame.getChildCount());
        // Each show after the first loads the next place in turn, wrapping from banner-2 back to
        // banner.
        assertEquals(Arrays.asList("onLoad@banner", "onShow@banner", "onLoad@banner-2", "onShow@banner-2",
                "onLoad@banner", "onShow@banner"), events("BannerAd"));
    }

    @Test
    public void insertVideoLoadsShowsAndCloses() throws Exception {
        XiaomiSdk.insertVideoAd("load");
        pass(0);
        XiaomiSdk.insertVideoAd("show");
        pass(0);
        // The interstitial used here shows, plays and closes as soon as it is shown, so all four
        // events come from one show.
        assertEquals(Arrays.asList("onLoad@video", "onShow@video", "onComplete@video", "onClose@video"),
                events("InsertVideoAd"));
    }

    @Test
    public void doubleCtrShowsTheSeeButtonAndTheBodyAtTheDefaultPlacesAndHides() throws Exception {
        XiaomiSdk.doubleCtrAd("load", "");
        pass(0);
        XiaomiSdk.doubleCtrAd("show", "");
        pass(0);
        ViewGroup see = (ViewGroup) frame.getChildAt(0);
        // With an empty fmt the see-button box sits at (200, 600) and uses see_btn_0, the first of
        // XiaomiCfg.see_btn_resources.
        assertEquals(Arrays.asList(200f, 600f), Arrays.asList(see.getX(), see.getY()));
        ImageButton button = (ImageButton) see.getChildAt(1);
        assertEquals(R.drawable.see_btn_0, shadowOf(button.getDrawable()).getCreatedFromResId());
        View body = shown(R.id.mimo_banner_download_tv);
        assertEquals("Open", ((TextView) body).getText().toString());
        button.performClick();
        pass(0);
        assertEquals(0, frame.getChildCount());
        List<String> events = events("DoubleCtrAd");
        // Only the first and the last two events are compared, since other events may come between
        // them.
        assertEquals(Arrays.asList("onLoad@native480", "onClick@native480", "onClose@native480"),
                Arrays.asList(events.get(0), events.get(events.size() - 2), events.get(events.size() - 1)));
    }

    @Test
    public void insertPicShowsTheNativePictureWithALateCloseControl() throws Exception {
        XiaomiSdk.insertPicAd("load", "");
        pass(0);
        XiaomiSdk.insertPicAd("show", "");
        pass(0);
        View close = shown(R.id.mimo_interstitial_close_img);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The brand text holds the full place id, suffix included, so run is appended to the
        // expected text.
        assertEquals("Ad native480" + run, ((TextView) shown(R.id.mimo_interstitial_brand)).getText().toString());
        pass(1300);
        assertEquals(View.VISIBLE, close.getVisibility());
        touch(close);
        pass(0);
        assertNull(shown(R.id.mimo_interstitial_close_img));
        List<String> events = events("InsertPicAd");
        // Touching the close control is reported as onClose followed by onClick.
        assertEquals(Arrays.asList("onShow@native480", "onClose@native480", "onClick@native480"),
                Arrays.asList(events.get(0), events.get(events.size() - 2), events.get(events.size() - 1)));
    }

    @Test
    public void insertPicFallsBackToTheInterstitialPlaceWhenTheNativeFails() throws Exception {
        // Both shows below use this list: the first fails on the blank native place and falls back
        // to pic, and the second reaches native480-2.
        XiaomiCfg.native480 = places("", "native480-2");
        XiaomiSdk.insertPicAd("show", "2");
        pass(0);
        // the next show goes on to the next place, native first again
        XiaomiSdk.insertPicAd("show", "2");
        pass(0);
        // subList(0, 4) ignores any events after the second show's onShow.
        assertEquals(Arrays.asList("onShow@pic", "onClose@pic", "onClick@pic", "onShow@native480-2"),
                events("InsertPicAd").subList(0, 4));
    }

    @Test
    public void topBannerPulsesAndIsReplacedEachRound() throws Exception {
        XiaomiCfg.topBannerUpdateTime = 1;
        // shown at once: a round that passes between load and show leaves the next banner loaded but unshown
        XiaomiSdk.topExBannerAd("load", "");
        XiaomiSdk.topExBannerAd("show", "");
        pass(100);
        View button = shown(R.id.mimo_banner_download_tv);
        // The banner's box is at y 0, and a scale other than 1 proves the pulse is running.
        assertEquals(0f, ((View) button.getParent()).getY(), 0f);
        assertTrue(button.getScaleX() != 1f);
        // 1500 ms is longer than the one-second round, so the first banner was closed and the next
        // place's was shown.
        pass(1500);

        assertEquals(1, frame.getChildCount());
        assertTrue(events("TopExBannerAd").toString(), events("TopExBannerAd").containsAll(Arrays.asList("onShow@native1000", "onClose@native1000",
                "onLoad@native1000-2", "onShow@native1000-2")));
        // new places from the game's thread: the old banner is closed and taken off
        XiaomiCfg.native1000 = places("native1000-3");
        Thread game = new Thread(() -> XiaomiSdk.topExBannerAd("hide", ""));
        game.start();
        // join makes sure the hide has returned before pass drains the work it posted to the main
        // thread.
        game.join();
        pass(0);
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void topBannerClosedByTheUserComesBackAfterARound() throws Exception {
        XiaomiCfg.topBannerUpdateTime = 3;
        XiaomiSdk.topExBannerAd("show", "{\"width\":600,\"height\":100}");
        pass(100);
        View close = shown(R.id.mimo_banner_view_close);
        // The width from fmt is applied to the box that holds the close control.
        assertEquals(600, ((View) close.getParent()).getLayoutParams().width);
        touch(close);
        pass(0);
        assertEquals(0, frame.getChildCount());
        // 4000 ms is longer than the three-second round, by which time the banner is back.
        pass(4000);
        assertEquals(1, frame.getChildCount());
        hideTopBanner();
    }

    @Test
    public void topBannerFallsBackToABannerAtTheSameIndexWhenTheNativeFails() throws Exception {
        XiaomiCfg.native1000 = places("", "");
        XiaomiSdk.topExBannerAd("show", "");
        pass(0);
        // Both native places are blank, so the native load fails. onErr and onClose are sent with
        // an empty place, then the banner at index 0 shows.
        assertEquals(Arrays.asList("onErr@", "onClose@", "onShow@banner"), events("TopExBannerAd"));
        assertEquals("AD", ((TextView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getText().toString());
        hideTopBanner();
    }

    private String[] blankThen(String kind, String... next) {
        // For example, blankThen("reward", "-2") gives "" and "reward-2", and blankThen("reward",
        // "") gives "" and "" before places adds the suffix.
        String[] names = new String[next.length + 1];
        names[0] = "";
        for (int i = 0; i < next.length; i++) {
            names[i + 1] = next[i].isEmpty() ? "" : kind + next[i];
        }
        return places(names);
    }

    // loads the ads that retry a failed load, each with a blank first place and then the given ones
    private void loadRetryingAds(String... next) {
        XiaomiCfg.rewards = blankThen("reward", next);
        XiaomiCfg.banners = blankThen("banner", next);
        XiaomiCfg.insertVideos = blankThen("video", next);
        XiaomiCfg.native480 = blankThen("native480", next);
        XiaomiSdk.rewardVideoAd("load");
        XiaomiSdk.bannerAd("load", "");
        XiaomiSdk.insertVideoAd("load");
        XiaomiSdk.doubleCtrAd("load", "");
    }

    @Test
    public void aFailedPlaceIsRetriedOnTheNextPlace() throws Exception {
        loadRetryingAds("-2");
        pass(0);
        // The answers hold only a load at the -2 place, so a failure that the retry recovers from
        // is never reported.
        assertEquals(Arrays.asList("onLoad@reward-2"), events("RewardVideoAd"));
        assertEquals(Arrays.asList("onLoad@banner-2"), events("BannerAd"));
        assertEquals(Arrays.asList("onLoad@video-2"), events("InsertVideoAd"));
        assertEquals(Arrays.asList("onLoad@native480-2"), events("DoubleCtrAd"));
    }

    @Test
    public void aPlaceThatFailsAgainOnRetryIsReportedOnce() throws Exception {
        loadRetryingAds("");
        XiaomiSdk.insertPicAd("load", "");
        pass(0);
        String err = "{\"place\":\"\",\"event\":\"onErr\",\"error\":\"%s:-300:no ad place\"}";
        // Stripping the list's brackets and comparing to a single object also proves there was
        // exactly one answer. Reward reports loadFail, the others loadErr, each with -300 "no ad
        // place".
        assertEquals(String.format(err, "loadFail"), answers("RewardVideoAd").toString().replaceAll("^\\[|]$", ""));
        for (String kind : new String[] {"BannerAd", "InsertVideoAd", "DoubleCtrAd", "InsertPicAd"}) {
            assertEquals(kind, String.format(err, "loadErr"), answers(kind).toString().replaceAll("^\\[|]$", ""));
        }
    }

    @Test
    public void toastShowsTheTextForTheAskedLength() {
        XiaomiSdk.toast("你好", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void answersAreEncodedAsEncodeURIComponentDoes() {
        // Space, + & = / ? # % and " are escaped; ' ( ) * ! ~ - _ . are kept; é, 你 and the emoji
        // become two, three and four UTF-8 bytes.
        assertEquals("a%20b%2Bc%26d%3De%2F%3F%23%25%22'()*!~-_.%C3%A9%E4%BD%A0%F0%9F%98%80",
                JsURIComponent.encode("a b+c&d=e/?#%\"'()*!~-_.é你😀"));
    }
}
