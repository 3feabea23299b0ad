/*
 * Robolectric tests for StatisticHelper, which passes each statistic call on to several back ends:
 * Umeng, Firebase, a debug log and several server modules. TestApp starts a test app before each
 * test and stops it after. Its static helpers read what each back end got: server and awaitServer
 * return JSON records by module, type and name, while awaitUmeng, firebase, debugLog and log
 * return event names or logged lines. Deliveries run on the app's thread pool, so tests poll with
 * await and check for absences only after a later positive result has arrived. Preference flags
 * are set before init2, because it reads them there.
 */
package com.tallara.common.statistic;

import static com.tallara.common.statistic.TestApp.activity;
import static com.tallara.common.statistic.TestApp.app;
import static com.tallara.common.statistic.TestApp.await;
import static com.tallara.common.statistic.TestApp.awaitServer;
import static com.tallara.common.statistic.TestApp.awaitUmeng;
import static com.tallara.common.statistic.TestApp.debugLog;
import static com.tallara.common.statistic.TestApp.firebase;
import static com.tallara.common.statistic.TestApp.log;
import static com.tallara.common.statistic.TestApp.prefs;
import static com.tallara.common.statistic.TestApp.server;
import static com.tallara.common.statistic.TestApp.umengEvents;
import static com.tallara.common.statistic.TestApp.umengSessionData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pdragon.common.policy.PolicyManager;
import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {
    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void startRestoresCountersAndStartsEveryPlatform() throws Exception {
        // init2 reads these three saved counters into StatisticHelper's static fields.
        prefs().edit().putInt("inters_show_level", 4).putInt("inters_click_level", 2).putInt("video_click_level", 7).commit();
        StatisticHelper.init2(app, app.getThreadPool());
        assertEquals(4, StatisticHelper.interstitialShowLevel);
        assertEquals(2, StatisticHelper.interstitialClickLevel);
        assertEquals(7, StatisticHelper.videoClickLevel);
        // Umeng is started with the app's key and the channel "local", as its log line shows.
        assertTrue(log("MobclickAgent").contains(app.getUmengAppKey() + ",channel:local"));
        assertTrue(debugLog().contains("debug statistics on"));
        awaitServer("SessionStatistic", "session_start", null);

        // setLogEnabled reaches UmengStatistic.setDebugMode, which is empty: only the helper's own log shows it.
        StatisticHelper.setLogEnabled(true);
        assertTrue(log("DBT-StatisticHelper").contains("true"));
        // gameAgentActive is set only once initGameAgent runs with an activity.
        StatisticHelper.initGameAgent(activity);
        assertTrue(UmengStatistic.gameAgentActive);
    }

    @Test
    public void umengStaysOffInTheEeaOrWithoutThePolicy() throws Exception {
        // Clears Umeng's state from the setup, so the next init2 decides afresh whether it is on.
        TestApp.resetUmengStatistic();
        // A German locale keeps Umeng off, so this event must not reach its store.
        Locale.setDefault(Locale.GERMANY);
        StatisticHelper.init2(app, app.getThreadPool());
        StatisticHelper.trackEvent(app, "off_in_eea");
        // The locale goes back to US before the policy flag is cleared, so only the missing policy
        // keeps Umeng off in the second init.
        Locale.setDefault(Locale.US);
        prefs().edit().putBoolean(PolicyManager.KEY_POLICY_ACCEPTED, false).commit();
        StatisticHelper.init2(app, app.getThreadPool());
        StatisticHelper.trackEvent(app, "off_no_policy");
        // Firebase still gets events while Umeng is off.
        assertTrue(firebase().contains("off_no_policy {}"));

        prefs().edit().putBoolean(PolicyManager.KEY_POLICY_ACCEPTED, true).commit();
        StatisticHelper.init2(app, app.getThreadPool());
        StatisticHelper.trackEvent(app, "on_with_policy");
        // Waiting until this later event reaches Umeng ensures that the two earlier ones would
        // have arrived by now if they had been sent.
        List<String> events = awaitUmeng("on_with_policy");
        assertFalse(events.contains("off_in_eea"));
        assertFalse(events.contains("off_no_policy"));
    }

    @Test
    public void lifecycleReachesUmengReportAndLocalStatistics() throws Exception {
        // Snapshot taken before the pause; the pause writes session data, so the size must grow.
        int sessionData = umengSessionData();
        StatisticHelper.onPause(activity);
        awaitServer("ReportStatistic", "pause", null);
        await("Umeng session data", () -> umengSessionData() > sessionData);
        StatisticHelper.onResume(activity);
        // The activity is a plain Activity, so its class name is the one reported.
        assertEquals("android.app.Activity", awaitServer("ReportStatistic", "resume", null).getString("activity"));

        // With this flag, onForeground also sends the retention record to AdStatistic.
        prefs().edit().putBoolean("onAppEnterForegroundReportDayStart", true).commit();
        StatisticHelper.onForeground(app);
        awaitServer("AdStatistic", "retention", null);
        awaitServer("EventStatistic", "event", "app_foreground");
        StatisticHelper.onBackground(app);
        awaitServer("LocalStatistic", "event", "app_background");
        // PdLocalStatistic records are held until onBackground, so the foreground event is looked
        // for only after it.
        await("the held local records", () -> server("PdLocalStatistic", "event", "app").stream()
                .anyMatch(record -> "app_foreground".equals(record.optString("label"))));
        // The foreground event also goes out as an "app" event labelled app_foreground.
        assertTrue(firebase().containsAll(List.of("app_foreground {}", "app {label=app_foreground}", "app_background {}")));
        assertTrue(debugLog().containsAll(List.of("app_foreground", "app_background")));
        awaitUmeng("app_foreground", "app", "app_background", "app");
    }

    @Test
    public void eventsReachUmengFirebaseAndTheServer() throws Exception {
        StatisticHelper.trackEvent(app, "ev_plain");
        StatisticHelper.trackEventWithLabel(app, "ev_label", "shop");
        StatisticHelper.trackEventWithValue(app, "ev_value", 2);
        StatisticHelper.trackEventWithLabelValue(app, "ev_label_value", "shop", 3);
        HashMap<String, Object> params = new HashMap<>();
        params.put("coins", 5);
        params.put("vip", true);
        StatisticHelper.trackEventWithParams(app, "ev_params", params);
        HashMap<String, String> stringParams = new HashMap<>();
        stringParams.put("mode", "hard");
        StatisticHelper.trackEventWithStringParams(app, "ev_string_params", stringParams, 30);

        // The helper writes string values back into the caller's map, so vip is now the string
        // "true".
        assertEquals("true", params.get("vip"));
        JSONObject event = awaitServer("EventStatistic", "event", "ev_params");
        JSONObject sent = new JSONObject(event.getString("params"));
        assertEquals(5, sent.getInt("coins"));
        assertEquals("true", sent.get("vip"));
        assertTrue(firebase().containsAll(List.of("ev_plain {}", "ev_label {label=shop}", "ev_value {value=2}",
                "ev_label_value {label=shop, value=3}", "ev_params {coins=5, vip=true}")));
        // Several calls send more than one Umeng event each: ev_value twice and ev_label_value
        // three times.
        List<String> events = awaitUmeng("ev_plain", "ev_label", "ev_value", "ev_value", "ev_label_value",
                "ev_label_value", "ev_label_value", "ev_params", "ev_string_params");
        assertEquals(3, Collections.frequency(events, "ev_label_value"));
        StatisticHelper.onBackground(app);
        // The local copy is sent only once the app goes to the background; its value 3 comes from
        // the last call above.
        assertEquals(3, awaitServer("PdLocalStatistic", "event", "ev_label_value").getInt("value"));
    }

    @Test
    public void eventsGoToTheChosenPlatforms() throws Exception {
        // With no platform numbers, the event reaches every back end checked below.
        StatisticHelper.reportEventToPlatforms("to_all");
        awaitServer("EventStatistic", "event", "to_all");
        awaitServer("LocalStatistic", "event", "to_all");
        assertTrue(firebase().contains("to_all {}"));
        assertTrue(debugLog().contains("to_all"));

        HashMap<String, Object> params = new HashMap<>();
        params.put("stage", "boss");
        // Platform numbers 3 and 6 reach only LocalStatistic and the debug log, as the checks at
        // the end of the test show.
        StatisticHelper.trackEventMap("to_local_and_debug", params, 3, 6);
        assertEquals("boss", awaitServer("LocalStatistic", "event", "to_local_and_debug").getJSONObject("params").getString("stage"));
        assertTrue(debugLog().contains("to_local_and_debug {stage=boss}"));
        // Numbers 2 and 4 reach Umeng and Firebase; the JSON number 12 is logged as 12.0.
        StatisticHelper.trackEventJson("to_umeng_and_firebase", "{\"score\":12}", 2, 4);
        assertTrue(firebase().contains("to_umeng_and_firebase {score=12.0}"));
        // The Umeng wait comes first, so the absence checks that follow run after the deliveries.
        assertFalse(awaitUmeng("to_all", "to_umeng_and_firebase").contains("to_local_and_debug"));
        assertTrue(server("EventStatistic", "event", "to_local_and_debug").isEmpty());
        assertTrue(server("EventStatistic", "event", "to_umeng_and_firebase").isEmpty());
        assertFalse(firebase().contains("to_local_and_debug {stage=boss}"));
    }

    @Test
    public void noPlatformOrOnlyZeroSelectsAll() {
        // An empty list, or one holding only 0, selects every platform; otherwise the platform
        // itself must be listed, so {0, 1} does not select 3.
        assertTrue(StatisticHelper.isPlatformSelected(3));
        assertTrue(StatisticHelper.isPlatformSelected(3, 0));
        assertTrue(StatisticHelper.isPlatformSelected(3, 1, 3));
        assertFalse(StatisticHelper.isPlatformSelected(3, 0, 1));
    }

    @Test
    public void emptyMapFallsBackToThePlainEvent() throws Exception {
        // An empty map is sent as a plain event, with no params field.
        StatisticHelper.trackEventMap("empty_map", new HashMap<>(), 1);
        assertFalse(awaitServer("EventStatistic", "event", "empty_map").has("params"));
    }

    @Test
    public void badJsonIsCaught() {
        // The parse error is handled inside the call: nothing is thrown and Firebase gets nothing.
        StatisticHelper.trackEventJson("bad_json", "{not json", 4);
        assertTrue(firebase().isEmpty());
    }

    @Test
    public void durationsReachEveryDurationPlatform() throws Exception {
        StatisticHelper.trackDuration(app, "dur_plain", 7);
        // The 60 arrives at PdLocalStatistic as the interval and the 9 at LocalStatistic as the
        // duration, as asserted below.
        StatisticHelper.trackDurationWithLabel(app, "dur_label", "level1", 60, 9);
        assertEquals(7, awaitServer("LocalStatistic", "duration", "dur_plain").getInt("duration"));
        assertEquals("level1", awaitServer("DurationStatistic", "duration", "dur_label").getString("label"));
        awaitServer("DurationStatistic", "duration", "dur_plain");
        assertEquals(9, awaitServer("LocalStatistic", "duration", "dur_label").getInt("duration"));
        awaitUmeng("dur_plain", "dur_label");
        StatisticHelper.onBackground(app);
        assertEquals(60, awaitServer("PdLocalStatistic", "duration", "dur_label").getInt("interval"));
        awaitServer("PdLocalStatistic", "duration", "dur_plain");
    }

    @Test
    public void adClicksAreReportedAndCounted() throws Exception {
        // Seeded at 4, so one video click makes 5; inters_click starts from 0 and becomes 1.
        prefs().edit().putInt("video_click_level", 4).commit();
        StatisticHelper.init2(app, app.getThreadPool());
        StatisticHelper.trackAdBehavior("inters_click");
        StatisticHelper.trackAdBehavior("video_click");
        StatisticHelper.trackAdBehavior("banner_show");
        assertEquals(1, app.getSharePrefParamIntValue("inters_click_level", 0));
        assertEquals(5, app.getSharePrefParamIntValue("video_click_level", 0));
        // Both click kinds must reach all three modules.
        for (String module : new String[] {"LocalStatistic", "DurationStatistic", "AdStatistic"}) {
            awaitServer(module, "ad_click", "inters_click");
            awaitServer(module, "ad_click", "video_click");
        }
        // A banner show is neither counted nor sent to Umeng or AdStatistic.
        assertFalse(awaitUmeng("inters_click", "video_click").contains("banner_show"));
        assertTrue(server("AdStatistic", "ad_click", "banner_show").isEmpty());
    }

    @Test
    public void purchasesReachTheServerAndUmeng() throws Exception {
        StatisticHelper.trackPurchase(0.99f, "gems", "gem_pack", "USD");
        // The game agent is started before the item purchase, which shows up in Umeng as "buy".
        StatisticHelper.initGameAgent(activity);
        StatisticHelper.trackPurchaseItem("sword", 2, 1.5);
        assertEquals("gem_pack", awaitServer("LocalStatistic", "purchase", null).getString("product"));
        assertEquals(0.99, awaitServer("ReportStatistic", "purchase", null).getDouble("amount"), 1e-6);
        awaitUmeng("buy");
    }

    @Test
    public void retentionSendsTheDaysSinceTheFirstLaunch() throws Exception {
        // The first launch is 3 days and 1 hour ago, which the retention record reports as 3 days.
        prefs().edit().putLong("first_launch_time", System.currentTimeMillis() - Duration.ofDays(3).plusHours(1).toMillis()).commit();
        StatisticHelper.reportRetention(app);
        assertEquals(3, awaitServer("AdStatistic", "retention", null).getInt("days"));
        assertEquals(3, awaitServer("LocalStatistic", "retention", null).getInt("days"));
    }

    @Test
    public void pagesAndLevelsReachUmeng() {
        // The name is over 1000 characters long; the session data must grow by more than that
        // length, so the whole name is stored.
        String page = "shop_page_" + "x".repeat(1000);
        int sessionData = umengSessionData();
        StatisticHelper.onPageStart(page);
        StatisticHelper.onPageEnd(page);
        StatisticHelper.onPause(activity);
        await("the page in Umeng's session data", () -> umengSessionData() > sessionData + page.length());
        StatisticHelper.onResume(activity);

        // The game agent is started before the level calls, which reach Umeng as level_start,
        // level_fail and level_finish.
        StatisticHelper.initGameAgent(activity);
        StatisticHelper.onLevelStart("3");
        StatisticHelper.onLevelFail("3");
        StatisticHelper.onLevelFinish("3");
        awaitUmeng("level_start", "level_fail", "level_finish");
    }

    @Test
    public void sequenceEventsGoWithTheNextBackgroundReport() throws Exception {
        StatisticHelper.trackSequenceEvent("tutorial", "step1");
        StatisticHelper.trackSequenceEvent("tutorial", "step2");
        // After 300 ms of real time nothing has been sent: sequence events wait for the next
        // background report.
        Thread.sleep(300);
        assertTrue(server("PdLocalStatistic2", "sequence", "tutorial").isEmpty());
        StatisticHelper.onBackground(app);
        // Both steps arrive, and in the order they were tracked.
        await("sequence events", () -> server("PdLocalStatistic2", "sequence", "tutorial").size() == 2);
        List<JSONObject> sequence = server("PdLocalStatistic2", "sequence", "tutorial");
        assertEquals("step1", sequence.get(0).getString("label"));
        assertEquals("step2", sequence.get(1).getString("label"));
    }

    @Test
    public void appUsageIsReportedAndTheLevelGoesToEveryPlatform() throws Exception {
        StatisticHelper.trackAppUsageDuration(42L, 120);
        // The level also goes out as an app_run_level event with params {"level":3}, which reaches
        // the event, local, Firebase, debug and Umeng outputs checked below.
        StatisticHelper.trackAppUsageLevel(3);
        assertEquals(120, awaitServer("LocalStatistic", "usage_duration", null).getInt("duration"));
        // The first argument of trackAppUsageDuration arrives as uid and the second as duration.
        assertEquals(42, awaitServer("ReportStatistic", "usage_duration", null).getLong("uid"));
        assertEquals(3, awaitServer("AdStatistic", "usage_level", null).getInt("level"));
        assertEquals(3, awaitServer("LocalStatistic", "usage_level", null).getInt("level"));
        assertEquals("{\"level\":3}", awaitServer("EventStatistic", "event", "app_run_level").getString("params"));
        assertEquals(3, awaitServer("LocalStatistic", "event", "app_run_level").getJSONObject("params").getInt("level"));
        assertTrue(firebase().contains("app_run_level {level=3}"));
        assertTrue(debugLog().contains("app_run_level {level=3}"));
        awaitUmeng("app_run_level");
    }

    @Test
    public void umengOwnCallsReachItsStore() throws Exception {
        UmengStatistic.setSessionTimeout(45);
        // The timeout is given in seconds and stored in milliseconds: 45 becomes 45000.
        assertEquals(45000, AnalyticsConfig.kContinueSessionMillis);
        UmengStatistic.onEventCount(app, "own_count", 2);
        UmengStatistic.onEventLabelCount(app, "own_label_count", "a", 2);
        UmengStatistic.onEventValue(app, "own_value", 10);
        UmengStatistic.onEventLabelValue(app, "own_label_value", "a", 11);
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        UmengStatistic.onEventMapValue(app, "own_map_value", params, 12);
        List<String> events = awaitUmeng("own_count", "own_count", "own_label_count", "own_label_count", "own_value",
                "own_label_value", "own_map_value");
        // A count of 2 stores the event twice.
        assertEquals(2, Collections.frequency(events, "own_count"));

        UmengStatistic.reportError(app, "own_error_42");
        await("the error log", () -> TestApp.umengErrorLogsContain("own_error_42"));

        StatisticHelper.trackEvent(app, "own_before_kill");
        // The kill writes pending events to the store, so the event tracked just before it must be
        // found there.
        UmengStatistic.onKillProcess(app);
        await("the store after the kill", () -> umengEvents().contains("own_before_kill"));
    }

    @Test
    public void delayedStatisticsAreSentTogetherLater() throws Exception {
        // The flag is read by init2, so it must be set before the call.
        prefs().edit().putBoolean("delayReportStatistic", true).commit();
        StatisticHelper.init2(app, app.getThreadPool());
        StatisticHelper.trackPurchase(1.99f, "coins", "coin_pack", "EUR");
        StatisticHelper.trackAppUsageDuration(7L, 30);
        // After 300 ms of real time, nothing has been sent in delay mode.
        Thread.sleep(300);
        assertTrue(server("LocalStatistic", "purchase", null).isEmpty());
        assertTrue(server("ReportStatistic", "purchase", null).isEmpty());
        // Moving the main looper's clock by DELAY_MILLIS lets the held reports go out, all of
        // which are awaited below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StatisticSender.DELAY_MILLIS));
        awaitServer("LocalStatistic", "purchase", null);
        awaitServer("ReportStatistic", "usage_duration", null);
        awaitServer("ReportStatistic", "purchase", null);
        awaitServer("LocalStatistic", "usage_duration", null);
    }
}
