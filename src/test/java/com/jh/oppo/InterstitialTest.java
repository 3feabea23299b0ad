/*
 * Robolectric tests for three interstitial adapters: OppoInterstitialVideo, OppoNativeInters and
 * OppoNativeVideoInters, each driven through Host and the fake AdFill SDK. A typical test queues
 * one ad, calls load with Host.WAIT, waits for "success", shows the ad, then clicks or taps views.
 * It then checks the exact event order, that isLoaded is false again, and that the container is
 * back on top of the activity. Other tests check failures: a denied permission, a native ad
 * without a picture, and a native video ad without any text.
 */
package com.jh.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.heytap.msp.mobad.api.AdFill;
import com.jh.config.AdPlatConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    /**
     * Builds a fresh adapter for each call, with a config whose platId is the adapter's own
     * ADPLAT_ID.
     */
    private OppoInterstitialVideo videoInters() {
        return new OppoInterstitialVideo(host.activity, Host.config(new AdPlatConfig(), OppoInterstitialVideo.ADPLAT_ID), host.listener, host);
    }

    @Test
    public void sdkVideoInterstitialLoadsShowsAndClosesOnce() throws Exception {
        Host.ad("Ad", "desc", null, null);
        OppoInterstitialVideo inters = videoInters();

        // load returning true only means the request started; the outcome comes later through the
        // host's callbacks.
        assertTrue(inters.load(Host.WAIT));
        host.waitFor("success");
        assertTrue(inters.isLoaded());
        inters.startShowAd();
        host.tap(AdFill.AD_TAG);
        // Runs the looper for the fake video's full length, so playback ends before the close
        // button is tapped.
        Host.run(AdFill.VIDEO_MILLIS);
        host.tap(AdFill.CLOSE_TAG);
        // A resume after the close must not add a second "close"; the expected list holds exactly
        // one.
        inters.onResume();

        assertEquals(Arrays.asList("success", "show", "click", "close"), host.events);
        assertFalse(inters.isLoaded());
        assertSame(host.container, host.top());
    }

    @Test
    public void resumeAfterAShowWithoutCloseReportsTheClose() throws Exception {
        Host.ad("Ad", "desc", null, null);
        OppoInterstitialVideo inters = videoInters();
        inters.load(Host.WAIT);
        host.waitFor("success");
        inters.startShowAd();

        // Resuming while the ad is still shown reports the close, and the later tap on the close
        // button adds nothing, so "close" appears only once.
        inters.onResume();
        host.tap(AdFill.CLOSE_TAG);

        assertEquals(Arrays.asList("success", "show", "close"), host.events);
    }

    @Test
    public void sdkVideoInterstitialReportsAMissingPermission() {
        // Host granted the permission; denying it afterwards makes load refuse synchronously,
        // return false and report the reason.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        assertFalse(videoInters().load(Host.WAIT));
        assertEquals(Collections.singletonList("fail:no read phone state permission"), host.events);
    }

    @Test
    public void nativeInterstitialShowsItsOverlayAndClosesOnAClick() throws Exception {
        Host.ad("Title", "Desc", Host.IMAGE, null);
        AdPlatConfig config = Host.config(new AdPlatConfig(), OppoNativeInters.ADPLAT_ID);
        config.clsbtnPosition = 2;
        config.clsbtnSize = "30,30";
        OppoNativeInters inters = new OppoNativeInters(host.activity, config, host.listener, host);

        assertTrue(inters.load(Host.WAIT));
        host.waitFor("success");
        assertTrue(inters.isLoaded());
        inters.startShowAd();
        // Close button above the ad, 30dp wide and 1.6 times as tall (density 1 here).
        View closeButton = host.top().getChildAt(1);
        assertEquals(30, closeButton.getLayoutParams().width);
        assertEquals(48, closeButton.getLayoutParams().height);
        // Clicking the view with id 1 reports the click and then the close, and it takes the
        // overlay away.
        host.top().findViewById(1).performClick();

        assertEquals(Arrays.asList("success", "show", "click", "close"), host.events);
        assertFalse(inters.isLoaded());
        assertSame(host.container, host.top());
    }

    @Test
    public void nativeInterstitialFailsWithoutAPicture() throws Exception {
        Host.ad("Title", "Desc", null, null);
        new OppoNativeInters(host.activity, Host.config(new AdPlatConfig(), OppoNativeInters.ADPLAT_ID), host.listener, host).load(Host.WAIT);

        // Without a picture the load fails, and no "success" comes before or after the failure.
        host.waitFor("fail:695------Oppo Native2 Inters  request failed");
        assertEquals(1, host.events.size());
    }

    @Test
    public void nativeVideoInterstitialShowsWhenOnScreenAndClosesByItsButton() throws Exception {
        Host.ad("Title", "Desc", null, null);
        OppoNativeVideoInters inters = new OppoNativeVideoInters(host.activity, Host.config(new AdPlatConfig(), OppoNativeVideoInters.ADPLAT_ID), host.listener, host);

        assertTrue(inters.load(Host.WAIT));
        host.waitFor("success");
        // A second of looper time passes with nothing but "success", so nothing is shown before
        // startShowAd.
        Host.run(1000);
        assertEquals(Collections.singletonList("success"), host.events);
        inters.startShowAd();
        // The overlay's second child closes the ad without any click being reported.
        host.top().getChildAt(1).performClick();

        assertEquals(Arrays.asList("success", "show", "close"), host.events);
        assertFalse(inters.isLoaded());
        assertSame(host.container, host.top());
    }

    @Test
    public void nativeVideoInterstitialNeedsATitleOrDescription() throws Exception {
        // An empty title and a null description make the load fail with the message awaited below.
        Host.ad("", null, null, null);
        OppoNativeVideoInters inters = new OppoNativeVideoInters(host.activity, Host.config(new AdPlatConfig(), OppoNativeVideoInters.ADPLAT_ID), host.listener, host);
        inters.load(Host.WAIT);

        host.waitFor("fail:715------Oppo Native2 Video Inters  文本为空，没法渲染");
        assertFalse(inters.isLoaded());
    }
}
