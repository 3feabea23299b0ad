/*
 * Tests OppoNativeAd, which loads a number of fake ads and hands the host a list of NativeAdItem.
 * Each item's content map carries title, sub_title, img_url and icon_url, and the icon takes the
 * picture's place when an ad has none. Calling onShow or onClick on an item reaches the host's
 * callbacks and is counted on the fake ad. Two more tests check that a network error is reported
 * with its code and message, and that an id string without a placement is refused with no callback
 * at all.
 */
package com.jh.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.heytap.msp.mobad.api.AdFill;
import com.jh.config.NativeAdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private Host host;
    private NativeAdConfig config;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // A fresh config per test, so refusesIdsWithoutAPlacementQuietly can change its ids
        // without affecting the other tests.
        config = Host.config(new NativeAdConfig(), OppoNativeAd.ADPLAT_ID);
    }

    @Test
    public void handsTheHostItemsAndForwardsTheirShowAndClick() throws Exception {
        AdFill.Ad first = new AdFill.Ad("A", "a", Host.IMAGE, Host.IMAGE, true);
        AdFill.Ad second = new AdFill.Ad("B", "b", null, Host.IMAGE, true);
        AdFill.setAds(first, second);

        // The second argument asks for two ads, which matches the two queued above.
        assertTrue(new OppoNativeAd(host.activity, config, host.listener, host).load(Host.WAIT, 2));
        host.waitFor("success");
        HashMap<String, Object> content = host.items.get(0).getContent();
        assertEquals("A", content.get("title"));
        assertEquals("a", content.get("sub_title"));
        assertEquals(first.imageUrl, content.get("img_url"));
        assertEquals(first.iconUrl, content.get("icon_url"));
        // Without a picture the icon stands in.
        assertEquals(second.iconUrl, host.items.get(1).getContent().get("img_url"));
        View view = new View(host.activity);
        host.items.get(0).onShow(view);
        host.items.get(0).onClick(view);

        assertEquals(Arrays.asList("success", "show", "click"), host.events);
        // Each forwarded call is also counted on the fake ad: one show and one click.
        assertEquals(1, first.shows);
        assertEquals(1, first.clicks);
    }

    @Test
    public void reportsTheNetworkError() throws Exception {
        // The next request fails with this code and message; the adapter formats them into the
        // string awaited below.
        AdFill.setError(40001, "bad pid");
        new OppoNativeAd(host.activity, config, host.listener, host).load(Host.WAIT, 1);

        host.waitFor("fail: code : 40001 msg : bad pid");
        assertEquals(1, host.events.size());
    }

    @Test
    public void refusesIdsWithoutAPlacementQuietly() {
        // No comma means no placement id; load returns false and reports nothing.
        config.adIdVals = "app1";

        assertFalse(new OppoNativeAd(host.activity, config, host.listener, host).load(Host.WAIT, 1));
        assertTrue(host.events.isEmpty());
    }
}
