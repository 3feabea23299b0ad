/*
 * Tests the splash adapters OppoSplash, OppoNativeSplash and OppoNativeSplashAd, which all draw
 * into host.container. The config helper sets a 3 s fetch limit (skipOutTime), a one-second show
 * time (showMaxTime) and the skip-button flag. Tests check event order, the SDK's fetch timeout
 * and the host's request timeout, and failures from a missing picture or an invalid ad. Others
 * check the skip button, cleanup by finish, and drawing when the app's package name differs from
 * its resources' package. Each expects the container to be back on top or its child count to match
 * after the ad ends.
 */
package com.jh.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdFill;
import com.jh.config.AdzConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    /**
     * skipOutTime is in seconds (0.1 is 100 ms, as a test notes); showMaxTime 1 is the one-second
     * countdown that the skip test waits past.
     */
    private AdzConfig config(int platId, int skipBtn) {
        AdzConfig config = Host.config(new AdzConfig(), platId);
        config.skipOutTime = 3;
        config.showMaxTime = 1;
        config.skipBtn = skipBtn;
        return config;
    }

    @Test
    public void sdkSplashShowsIsClickedAndDismissed() throws Exception {
        Host.ad("Ad", "desc", null, null);
        OppoSplash splash = new OppoSplash(host.container, host.activity, config(OppoSplash.ADPLAT_ID, 0), host.listener, host);

        assertTrue(splash.load(Host.WAIT));
        // The SDK splash reports "success" and then "show"; waiting for "show" covers both.
        host.waitFor("show");
        // The SDK's splash carries the app's name and, without an app_desc string, the non-game slogan.
        TextView text = (TextView) host.top().getChildAt(0);
        assertEquals("Ad Adapters\n完美应用，您的生活助手", text.getText().toString());
        host.tap(AdFill.AD_TAG);
        // The close tap removes the splash overlay, as the assertSame below checks.
        host.tap(AdFill.CLOSE_TAG);

        assertEquals(Arrays.asList("success", "show", "click", "close"), host.events);
        assertSame(host.container, host.top());
    }

    @Test
    public void sdkSplashWaitsForItsAdNoLongerThanSkipOutTime() throws Exception {
        Host.ad("Ad", "desc", null, null);
        AdzConfig config = config(OppoSplash.ADPLAT_ID, 0);
        // 0.1 s is 100 ms, less than the network takes to answer.
        config.skipOutTime = 0.1;
        new OppoSplash(host.container, host.activity, config, host.listener, host).load(Host.WAIT);

        // The SDK's own fetch timeout fires; the extra second of looper time confirms that no late
        // success or show follows.
        host.waitFor("fail:code ： 10002 paramString : fetch timeout");
        Host.run(1000);
        assertEquals(1, host.events.size());
        assertSame(host.container, host.top());
    }

    @Test
    public void splashTimedOutByTheHostDropsTheLateAd() throws Exception {
        Host.ad("Ad", "desc", null, null);
        // The host timeout here is 100 ms, so one second of looper time expires the request before
        // the fake network answers; only the timeout is reported, and the ad that arrives later is
        // never drawn.
        new OppoSplash(host.container, host.activity, config(OppoSplash.ADPLAT_ID, 0), host.listener, host).load(100);

        Host.run(1000);
        assertEquals(Collections.singletonList("fail:request time out"), host.events);
        assertSame(host.container, host.top());
    }

    @Test
    public void nativeSplashDrawsTheAdAndClosesWhenItsCountdownEnds() throws Exception {
        AdFill.Ad ad = Host.ad("Title", "Desc", Host.IMAGE, null);
        OppoNativeSplash splash = new OppoNativeSplash(host.container, host.activity, config(OppoNativeSplash.ADPLAT_ID, 1), host.listener, host);

        assertTrue(splash.load(Host.WAIT));
        host.waitFor("show");
        // Clicking the view with id 1 counts as the ad click; the close then comes when the
        // one-second countdown ends, so it is awaited, not asserted at once.
        host.container.findViewById(1).performClick();
        host.waitFor("close");

        assertEquals(Arrays.asList("success", "show", "click", "close"), host.events);
        assertEquals(2, host.container.getChildCount());
        // The adapter also reports the show and the click to the SDK's ad object, once each.
        assertEquals(1, ad.shows);
        assertEquals(1, ad.clicks);
    }

    @Test
    public void nativeSplashFailsWhenItsPictureIsMissing() throws Exception {
        Host.ad("Title", "Desc", Host.MISSING, null);
        new OppoNativeSplash(host.container, host.activity, config(OppoNativeSplash.ADPLAT_ID, 0), host.listener, host).load(Host.WAIT);

        // The picture cannot be loaded, so the load fails and nothing is added to the container.
        host.waitFor("fail:637------Oppo Native Splash  网络图片请求失败");
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void nativeAdvanceSplashDrawsTheIconAndReportsClicksThroughTheSdk() throws Exception {
        // Only an icon is given, which this adapter draws in place of a picture.
        Host.ad("Title", "Desc", null, Host.IMAGE);
        OppoNativeSplashAd splash = new OppoNativeSplashAd(host.container, host.activity, config(OppoNativeSplashAd.ADPLAT_ID, 0), host.listener, host);

        assertTrue(splash.load(Host.WAIT));
        host.waitFor("show");
        host.container.findViewById(2).performClick();
        // finish reports no close; the expected list ends at "click".
        splash.finish();

        assertEquals(Arrays.asList("success", "show", "click"), host.events);
        // finish takes the ad away and leaves the app strip below it.
        assertEquals(1, host.container.getChildCount());
    }

    @Test
    public void invalidAdFailsAtOnce() throws Exception {
        AdFill.setAds(new AdFill.Ad("Title", "Desc", Host.IMAGE, null, false));
        new OppoNativeSplashAd(host.container, host.activity, config(OppoNativeSplashAd.ADPLAT_ID, 0), host.listener, host).load(1000);

        // The failure arrives within half of the 1000 ms host timeout.
        Host.run(500);
        assertEquals(Collections.singletonList("fail:695------Oppo Native2 Splash  ad invalid"), host.events);
        // Going past the host timeout must not add a timeout failure after the invalid-ad failure.
        Host.run(600);
        assertEquals(1, host.events.size());
        assertEquals(0, host.container.getChildCount());
    }

    /**
     * The list is built once per call; both entries use skipBtn 1 and share the host's container,
     * so each must be finished before the next one loads.
     */
    private List<BaseSplashAd> nativeSplashes() {
        return Arrays.asList(
                new OppoNativeSplash(host.container, host.activity, config(OppoNativeSplash.ADPLAT_ID, 1), host.listener, host),
                new OppoNativeSplashAd(host.container, host.activity, config(OppoNativeSplashAd.ADPLAT_ID, 1), host.listener, host));
    }

    @Test
    public void nativeSplashesSkippedBeforeTheirCountdownEndsCloseOnce() throws Exception {
        Host.ad("Title", "Desc", Host.IMAGE, null);
        for (BaseSplashAd splash : nativeSplashes()) {
            host.events.clear();
            assertTrue(splash.load(Host.WAIT));
            host.waitFor("show");
            ArrayList<View> skip = new ArrayList<>();
            // The skip control is found by its text and clicked before the countdown ends.
            host.container.findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
            skip.get(0).performClick();
            // Past the one-second countdown, in real time: the timer runs on its own thread.
            for (int i = 0; i < 150; i++) {
                Host.run(10);
                Thread.sleep(10);
            }

            // Skipping and the end of the countdown together still give only one close.
            assertEquals(Arrays.asList("success", "show", "close"), host.events);
            splash.finish();
        }
    }

    @Test
    public void nativeSplashesShowWhenTheAppIdIsNotTheResourcePackage() throws Exception {
        // The renamed package is installed first, so the package manager knows it when the new
        // activity asks for its own package.
        PackageInfo app = new PackageInfo();
        app.packageName = Host.RenamedApp.ID;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = Host.RenamedApp.ID;
        shadowOf(host.activity.getPackageManager()).installPackage(app);
        // The new Host also resets the SDK manager and the ad queue, so the ad is queued only
        // after it.
        host = new Host(Host.RenamedApp.class);
        Host.ad("Title", "Desc", Host.IMAGE, null);
        for (BaseSplashAd splash : nativeSplashes()) {
            host.events.clear();
            assertTrue(splash.load(Host.WAIT));
            host.waitFor("show");
            splash.finish();
        }
    }
}
