/*
 * Runs under Robolectric against three banner kinds: OppoBanner, OppoNativeBanner and
 * OppoNativeBannerAd. Each test checks, in order, the event strings a banner reports to the host.
 * The tests cover showing and clicking, refusals that happen before any request event, and the
 * host timeout. They also cover the two-minute pause after a banner close, kept by OppoSdkManager
 * as a time in seconds and shared by all three kinds. setUp gives each test a new Host.
 */
package com.jh.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.jh.config.BannerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    private BannerConfig config(int platId) {
        return Host.config(new BannerConfig(), platId);
    }

    @Test
    public void sdkBannerShowsRefreshesAndPausesTwoMinutesAfterAClose() throws Exception {
        Host.ad("Ad", "desc", null, null);
        OppoBanner banner = new OppoBanner(host.container, host.activity, config(OppoBanner.ADPLAT_ID), host.listener, host);

        assertTrue(banner.load(Host.WAIT));
        host.waitFor("show");
        host.tap(AdFill.AD_TAG);
        // A refresh of the shown banner is reported as one more request only.
        Host.run(BannerAd.REFRESH_MILLIS + AdFill.LOAD_MILLIS);
        host.tap(AdFill.CLOSE_TAG);

        // hideClose is reported between success and show, and after the close the next load is
        // refused.
        assertEquals(Arrays.asList("request", "success", "hideClose", "show", "click", "request", "close"), host.events);
        assertFalse(banner.load(Host.WAIT));
        // The close time is in seconds; 121 seconds ago is past the two-minute pause, so the next
        // load goes through.
        OppoSdkManager.getInstance().setBannerCloseTime(System.currentTimeMillis() / 1000 - 121);
        assertTrue(banner.load(Host.WAIT));
    }

    @Test
    public void sdkBannerReportsNoFillOnce() throws Exception {
        new OppoBanner(host.container, host.activity, config(OppoBanner.ADPLAT_ID), host.listener, host).load(Host.WAIT);

        // The failure string is matched exactly, including the full-width colon.
        host.waitFor("fail:code ： 10001 paramString : no fill");
        assertEquals(Arrays.asList("request", "fail:code ： 10001 paramString : no fill"), host.events);
    }

    @Test
    public void sdkBannerRefusesOneIdAnEmptyIdAndAMissingPermission() throws Exception {
        BannerConfig config = config(OppoBanner.ADPLAT_ID);
        OppoBanner banner = new OppoBanner(host.container, host.activity, config, host.listener, host);
        // load itself refuses each of these configs: first a single id, then an empty second id,
        // then two ids with READ_PHONE_STATE denied.
        config.adIdVals = "app1";
        assertFalse(banner.load(Host.WAIT));
        config.adIdVals = "app1,";
        assertFalse(banner.load(Host.WAIT));
        config.adIdVals = "app1,pid1";
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(banner.load(Host.WAIT));

        // No event at all is reported, so every refusal happens before the request event.
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void sdkBannerPastTheHostTimeoutDropsTheLateAd() throws Exception {
        Host.ad("Ad", "desc", null, null);
        // The timeout here is 100 ms. Running the clock 1000 ms then shows the timeout failure,
        // and the container stays empty.
        new OppoBanner(host.container, host.activity, config(OppoBanner.ADPLAT_ID), host.listener, host).load(100);

        Host.run(1000);
        assertEquals(Arrays.asList("request", "fail:request time out"), host.events);
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void nativeBannerDrawsTheAdAndReportsItsImpressionAndClick() throws Exception {
        AdFill.Ad ad = Host.ad("Title", "Desc", Host.IMAGE, null);
        OppoNativeBanner banner = new OppoNativeBanner(host.container, host.activity, config(OppoNativeBanner.ADPLAT_ID), host.listener, host);

        assertTrue(banner.load(Host.WAIT));
        host.waitFor("show");
        // 50dp tall at density 1, the picture on the left and the ad tag last.
        ViewGroup drawn = (ViewGroup) ((ViewGroup) host.container.getChildAt(0)).getChildAt(0);
        // The height is set on the container's child, while the picture and the ad tag are checked
        // one level deeper.
        assertEquals(50, host.container.getChildAt(0).getLayoutParams().height);
        assertTrue(drawn.getChildAt(0) instanceof ImageView);
        assertEquals("广告", ((TextView) drawn.getChildAt(drawn.getChildCount() - 1)).getText().toString());
        // A click on the drawn layout itself counts as the ad's click.
        drawn.performClick();

        assertEquals(Arrays.asList("request", "success", "show", "click"), host.events);
        // The shows and clicks counts confirm that the impression and the click reached the ad
        // object exactly once each.
        assertEquals(1, ad.shows);
        assertEquals(1, ad.clicks);
    }

    @Test
    public void nativeAdvanceBannerReportsClicksThroughTheSdk() throws Exception {
        Host.ad("Title", "Desc", Host.IMAGE, null);
        OppoNativeBannerAd banner = new OppoNativeBannerAd(host.container, host.activity, config(OppoNativeBannerAd.ADPLAT_ID), host.listener, host);

        assertTrue(banner.load(Host.WAIT));
        host.waitFor("show");
        // Here the container's own child takes the click, unlike the native banner above.
        host.container.getChildAt(0).performClick();

        assertEquals(Arrays.asList("request", "success", "show", "click"), host.events);
    }

    @Test
    public void nativeAdvanceBannerNeedsATitleOrDescription() throws Exception {
        // With an empty title and a null description nothing can be drawn, so the load fails and
        // the container stays empty.
        Host.ad("", null, Host.IMAGE, null);
        new OppoNativeBannerAd(host.container, host.activity, config(OppoNativeBannerAd.ADPLAT_ID), host.listener, host).load(Host.WAIT);

        host.waitFor("fail:695------Oppo Native2 Banner  文本为空，没法渲染");
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void nativeBannersAlsoPauseTwoMinutesAfterABannerClose() throws Exception {
        Host.ad("Title", "Desc", Host.IMAGE, null);
        // A close right now starts the two-minute pause for the native kinds too, so both loads
        // are refused with no event.
        OppoSdkManager.getInstance().setBannerCloseTime(System.currentTimeMillis() / 1000);

        assertFalse(new OppoNativeBanner(host.container, host.activity, config(OppoNativeBanner.ADPLAT_ID), host.listener, host).load(Host.WAIT));
        assertFalse(new OppoNativeBannerAd(host.container, host.activity, config(OppoNativeBannerAd.ADPLAT_ID), host.listener, host).load(Host.WAIT));
        assertTrue(host.events.isEmpty());
    }
}
