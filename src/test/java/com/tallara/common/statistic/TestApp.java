package com.tallara.common.statistic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pdragon.common.UserApp;
import com.pdragon.common.policy.PolicyManager;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import stub.StatisticsServer;

/** The app's side of the statistics tests, and where each platform's records are read. */
final class TestApp {
    static UserApp app;
    static Activity activity;
    private static String umengMark;

    /** Starts the statistics server, accepts the privacy policy outside the EEA, starts the app, resumes an activity. */
    static void start() throws Exception {
        app = (UserApp) RuntimeEnvironment.getApplication();
        StatisticsServer.start(app.getMetaData("STATISTIC_SERVER_URL"));
        Locale.setDefault(Locale.US);
        prefs().edit().putBoolean(PolicyManager.KEY_POLICY_ACCEPTED, true).commit();
        resetUmengStatistic();
        StatisticHelper.init2(app, app.getThreadPool());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatisticHelper.onResume(activity);
        List<String> last = umengStore("SELECT MAX(id) FROM __et");
        umengMark = last.isEmpty() || last.get(0) == null ? "0" : last.get(0);
    }

    static void stop() {
        StatisticsServer.stop();
        Locale.setDefault(Locale.US);
    }

    /** Umeng's wrapper keeps its started state in statics that outlive a test: start each test with it off. */
    static void resetUmengStatistic() throws ReflectiveOperationException {
        Field initialized = UmengStatistic.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        UmengStatistic.gameAgentActive = false;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The statistics server's records of that module and type (and name, when not null). */
    static List<JSONObject> server(String module, String type, String name) {
        List<JSONObject> found = new ArrayList<>();
        for (String text : StatisticsServer.records()) {
            try {
                JSONObject record = new JSONObject(text);
                if (record.getString("module").equals(module) && record.getString("type").equals(type)
                        && (name == null || name.equals(record.optString("name")))) {
                    found.add(record);
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }

    static JSONObject awaitServer(String module, String type, String name) {
        await(module + " " + type + " " + name, () -> !server(module, type, name).isEmpty());
        return server(module, type, name).get(0);
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> firebase() {
        return log(FirebaseAnalytics.TAG);
    }

    static List<String> debugLog() {
        return log(DebugStatistic.TAG);
    }

    /** Umeng's store: the database of the context that Umeng kept when it first started in this JVM. */
    static List<String> umengStore(String sql, String... args) {
        List<String> values = new ArrayList<>();
        File db = UMGlobalContext.getAppContext().getDatabasePath("ua.db");
        if (!db.exists()) {
            return values;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            database.close();
        }
        return values;
    }

    /** Ids of the events that reached Umeng's store (table __et) since the test started, oldest first. */
    static List<String> umengEvents() {
        return umengStore("SELECT __e FROM __et WHERE id > ? ORDER BY id", umengMark);
    }

    /** Size of the session data (pages, activity time) that Umeng keeps, encrypted, in table __sd. */
    static int umengSessionData() {
        int size = 0;
        for (String data : umengStore("SELECT __a FROM __sd")) {
            size += data == null ? 0 : data.length();
        }
        return size;
    }

    /** Whether one of the error logs that Umeng's crash module wrote (gzip files) holds the text. */
    static boolean umengErrorLogsContain(String text) {
        File[] logs = new File(UMGlobalContext.getAppContext().getDataDir(), "crashsdk/logs").listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            try (InputStream in = new GZIPInputStream(new FileInputStream(log))) {
                if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            } catch (IOException e) {
                // still being written
            }
        }
        return false;
    }

    /**
     * Waits until Umeng's store holds each id (as often as given). Umeng keeps events in memory until the activity
     * pauses, so the activity pauses and resumes while waiting.
     */
    static List<String> awaitUmeng(String... ids) {
        List<String> wanted = List.of(ids);
        await("Umeng events " + wanted, () -> {
            UmengStatistic.onPause(activity);
            UmengStatistic.onResume(activity);
            List<String> events = umengEvents();
            for (String id : wanted) {
                if (Collections.frequency(events, id) < Collections.frequency(wanted, id)) {
                    return false;
                }
            }
            return true;
        });
        return umengEvents();
    }
}
