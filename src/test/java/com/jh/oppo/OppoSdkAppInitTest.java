/*
 * Tests OppoSdkAppInit.initAppPlatID, which receives the app and the platform entry (platId and
 * comma-separated ids). For a supported plat id with a non-empty first id, it initialises
 * OppoSdkManager with that id and stores it in the "oppoAppid" preferences. An unknown plat id, or
 * an empty app id, leaves the manager uninitialised.
 */
package com.jh.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.jh.config.AdEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppoSdkAppInitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only the constructor's side effects matter here: it clears the SDK manager's static
        // instance and the ad queue.
        new Host(); // a fresh SDK manager, as at app start
    }

    private void initApp(int platId, String adIdVals) {
        AdEventListener platform = new AdEventListener();
        platform.platId = platId;
        platform.adIdVals = adIdVals;
        new OppoSdkAppInit().initAppPlatID(app, platform);
    }

    @Test
    public void initialisesTheSdkWithTheFirstIdAtAppStart() {
        // The id before the comma, "app7", is the one initialised and stored.
        initApp(OppoNativeVideoInters.ADPLAT_ID, "app7,pid7");

        assertTrue(OppoSdkManager.getInstance().isInitSuccess());
        assertEquals("app7", app.getSharedPreferences("oppoAppid", Context.MODE_PRIVATE).getString("key_oppo_appid", null));
        // Once initialised, a later caller hears success at once.
        boolean[] heard = new boolean[1];
        // The manager is already initialised, so the callback runs before init returns and
        // heard[0] is true when checked.
        OppoSdkManager.getInstance().init(app, "app7", () -> heard[0] = true);
        assertTrue(heard[0]);
    }

    @Test
    public void leavesTheSdkAloneForOtherPlatformsAndWithoutAnAppId() {
        // 100 is not an oppo plat id, and the second entry has nothing before its comma; neither
        // call may initialise the SDK.
        initApp(100, "app7,pid7");
        initApp(OppoSplash.ADPLAT_ID, ",pid7");

        assertFalse(OppoSdkManager.getInstance().isInitSuccess());
    }
}
