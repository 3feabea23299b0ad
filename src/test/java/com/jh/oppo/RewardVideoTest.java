/*
 * Tests OppoRewardVideo through the fake SDK. A load reports "loaded", and startShowAd reports
 * "started". Playing for AdFill.VIDEO_MILLIS adds "completed" and "rewarded". The close must be
 * reported exactly once, whether it comes from the close button, from onResume, from a play error,
 * or one second after a landing page is closed. Two more tests cover a no-fill failure and a
 * second load after finish.
 */
package com.jh.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.msp.mobad.api.AdFill;
import com.jh.config.RewardVideoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private Host host;
    private OppoRewardVideo video;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // A new adapter per test, built with a RewardVideoConfig carrying the adapter's own plat
        // id.
        video = new OppoRewardVideo(host.activity, Host.config(new RewardVideoConfig(), OppoRewardVideo.ADPLAT_ID), host.listener, host);
    }

    /**
     * The file is passed as the ad's picture argument; callers pass null or Host.MISSING.
     */
    private void loadAndShow(File videoFile) throws Exception {
        Host.ad("Ad", "desc", videoFile, null);
        assertTrue(video.load(Host.WAIT));
        host.waitFor("loaded");
        assertTrue(video.isLoaded());
        video.startShowAd();
    }

    @Test
    public void videoPlaysToItsEndRewardsAndClosesOnce() throws Exception {
        loadAndShow(null);
        // The full video length runs before the tap, so completion and the reward come before the
        // close.
        Host.run(AdFill.VIDEO_MILLIS);
        host.tap(AdFill.CLOSE_TAG);
        video.onResume();

        assertEquals(Arrays.asList("loaded", "started", "completed", "rewarded", "close"), host.events);
        assertFalse(video.isLoaded());
    }

    @Test
    public void resumeDuringPlayReportsTheCloseOnce() throws Exception {
        loadAndShow(null);
        // Resuming mid-play reports the close at once; the tap afterwards adds no second one.
        video.onResume();
        host.tap(AdFill.CLOSE_TAG);

        assertEquals(Arrays.asList("loaded", "started", "close"), host.events);
    }

    @Test
    public void landingPageClosedWithoutAVideoCloseClosesASecondLater() throws Exception {
        loadAndShow(null);
        host.tap(AdFill.AD_TAG);
        // A tap on the close button after the ad tap does not close the video by itself; the close
        // only follows after a second of looper time.
        host.tap(AdFill.CLOSE_TAG);

        assertEquals(Arrays.asList("loaded", "started", "click"), host.events);
        Host.run(1000);
        assertEquals(Arrays.asList("loaded", "started", "click", "close"), host.events);
    }

    @Test
    public void playErrorReportsStartAndCloseOnce() throws Exception {
        loadAndShow(Host.MISSING);
        // Calls the SDK listener directly, as the fake player would after an error; together with
        // onResume, this still gives one close and no completion or reward.
        video.rewardListener.onVideoPlayClose(0);
        video.onResume();

        assertEquals(Arrays.asList("loaded", "started", "close"), host.events);
    }

    @Test
    public void aRequestAfterFinishBuildsTheVideoAgain() throws Exception {
        Host.ad("Ad", "desc", null, null);
        assertTrue(video.load(Host.WAIT));
        host.waitFor("loaded");
        video.finish();
        // Events from the first load are cleared, so the second waitFor can only be satisfied by a
        // new "loaded".
        host.events.clear();

        assertTrue(video.load(Host.WAIT));
        host.waitFor("loaded");
        assertTrue(video.isLoaded());
    }

    @Test
    public void videoReportsNoFill() throws Exception {
        // No ad is queued, yet load still returns true; the no-fill failure arrives later, and its
        // text must match character for character.
        assertTrue(video.load(Host.WAIT));

        host.waitFor("fail:code ： 10001 paramString : no fill");
        assertEquals(Collections.singletonList("fail:code ： 10001 paramString : no fill"), host.events);
        assertFalse(video.isLoaded());
    }
}
