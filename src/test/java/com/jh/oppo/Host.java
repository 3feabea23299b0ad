/*
 * Test fixture shared by the oppo ad tests. Its constructor grants the phone-state and storage
 * permissions, clears OppoSdkManager's static instance through reflection and empties AdFill's ad
 * queue, so no state carries over from an earlier test; then it builds a resumed Robolectric
 * activity whose content is a FrameLayout container. Each ad callback it implements appends one
 * short string to events, and tests compare that list with the expected order. The static helpers
 * queue a fake ad and step the main looper. The instance helpers wait for an event, find the
 * topmost content view, or tap a view by its tag.
 */
package com.jh.oppo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.AdFill;
import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdDisplayConfig;
import com.jh.listener.NativeAdCallback;
import com.jh.listener.RewardVideoCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host side of the ad tests: an activity with a container, callbacks that record what they hear. */
class Host implements AdDisplayConfig, NativeAdCallback, RewardVideoCallback {
    /**
     * A PNG that exists in the module's resources, handed to AdFill.Ad as a picture or icon; the
     * path is relative to the directory the tests run from.
     */
    static final File IMAGE = new File("src/main/res/drawable/btn_action.png");
    static final File MISSING = new File("src/main/res/drawable/none.png");
    /** The host's request timeout, in ms: long enough never to fire while a test waits. */
    static final int WAIT = 60000;

    /**
     * Every callback appends exactly one string here, in call order, so an extra or repeated
     * callback changes the list and fails the test's equality check.
     */
    final List<String> events = new ArrayList<>();
    final AdEventListener listener = new AdEventListener();
    final Activity activity;
    final FrameLayout container;
    /**
     * Set only by the native success callback; it stays null until a native load succeeds.
     */
    List<NativeAdItem> items;

    /** An app whose id differs from its resources' package, so no resource is found by the app's id. */
    public static class RenamedApp extends Activity {
        /**
         * Also used by SplashTest to install a package under this name, so the package manager
         * knows it.
         */
        static final String ID = "com.pdargon.game.debug";

        @Override
        public String getPackageName() {
            return ID;
        }
    }

    Host() throws Exception {
        this(Activity.class);
    }

    Host(Class<? extends Activity> activityClass) throws Exception {
        // Granted before each test; a test that needs a refusal denies a permission afterwards, as
        // InterstitialTest does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setting the static field to null makes getInstance build a new manager, so an SDK
        // initialised by an earlier test does not make later inits succeed at once.
        Field manager = OppoSdkManager.class.getDeclaredField("mSdkManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // With no ads queued, a request gets no fill (RewardVideoTest relies on this), so each
        // test queues what it needs.
        AdFill.setAds();
        // setup() drives the activity through create, start and resume, so views added later are
        // attached to a live window.
        activity = Robolectric.buildActivity(activityClass).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * The ids are comma separated, app id first and placement id second; NativeAdTest shows that
     * an id string without a placement is refused. The generic type lets the same helper fill any
     * AdPlatConfig subclass and hand it back.
     */
    static <T extends AdPlatConfig> T config(T config, int platId) {
        config.platId = platId;
        config.adIdVals = "app1,pid1";
        return config;
    }

    /**
     * The last argument marks the ad valid; SplashTest passes false to get an "ad invalid"
     * failure. The call replaces the queue with just this one ad.
     */
    static AdFill.Ad ad(String title, String desc, File image, File icon) {
        AdFill.Ad ad = new AdFill.Ad(title, desc, image, icon, true);
        AdFill.setAds(ad);
        return ad;
    }

    /** Runs the main looper (its clock too) until the event is heard; downloads run on their own threads. */
    void waitFor(String event) throws InterruptedException {
        // At most 1000 rounds, each moving the looper clock by 10 ms and sleeping 10 ms of real
        // time so that background download threads can finish; that gives about 10 s of real
        // waiting.
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // On a timeout the message lists every event heard so far.
        assertTrue(event + " not heard in " + events, events.contains(event));
    }

    /**
     * Moves only the main looper's clock and runs what is due on it; unlike waitFor, it does not
     * sleep, so work on other threads may still be pending.
     */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The topmost view of the activity's content. */
    ViewGroup top() {
        // The last child is the one drawn on top; once an overlay is removed, the container is
        // last again, which the tests check with assertSame.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    void tap(String tag) {
        // The search starts at the decor view, so it also finds tagged views that an adapter added
        // above the content.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Override
    public void onReceiveAdSuccess() {
        events.add("success");
    }

    @Override
    public void onReceiveAdSuccess(List<NativeAdItem> items) {
        // Both success overloads record the same string, so tests wait for "success" whatever the
        // ad kind.
        this.items = items;
        events.add("success");
    }

    @Override
    public void onReceiveAdFailed(String error) {
        events.add("fail:" + error);
    }

    @Override
    public void onShowAd() {
        events.add("show");
    }

    @Override
    public void onClickAd() {
        events.add("click");
    }

    @Override
    public void onCloseAd() {
        events.add("close");
    }

    @Override
    public void onRequestAd() {
        events.add("request");
    }

    @Override
    public void onHideCloseBtn() {
        events.add("hideClose");
    }

    @Override
    public void onVideoLoaded() {
        events.add("loaded");
    }

    @Override
    public void onVideoLoadFailed(String error) {
        // Uses the same "fail:" prefix as onReceiveAdFailed, so tests match one format for every
        // ad kind.
        events.add("fail:" + error);
    }

    @Override
    public void onVideoClicked() {
        events.add("click");
    }

    @Override
    public void onVideoStarted() {
        events.add("started");
    }

    @Override
    public void onVideoCompleted() {
        events.add("completed");
    }

    @Override
    public void onVideoRewarded(String reward) {
        events.add("rewarded");
    }

    @Override
    public void onVideoClosed() {
        // Records the same "close" as onCloseAd, so a double close shows up as two entries.
        events.add("close");
    }
}
