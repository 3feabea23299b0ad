/*
 * Runs one ad adapter or one statistics call inside a Robolectric test, driven from the command
 * line, and prints each step and what it observes. main passes the arguments through a system
 * property, sends standard error to a log file, runs the single test with JUnitCore and exits with
 * its result. run reads the first word: "stat" goes to stat, "OppoSdkAppInit" initialises the SDK,
 * and any other word names a class in com.jh.oppo that ad builds by reflection and takes through
 * load, show, tap, close and finish. A dynamic proxy answers as the host and appends each callback
 * name to heard, which the wait loops poll. The stat path wraps one call between an app-start
 * phase and a background phase and prints what each platform received in each phase.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdFill;
import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.listener.AdDisplayConfig;
import com.jh.listener.NativeAdCallback;
import com.jh.listener.RewardVideoCallback;
import com.jh.oppo.AdAdapterBase;
import com.jh.oppo.BaseNativeAd;
import com.jh.oppo.BaseSplashAd;
import com.jh.oppo.NativeAdItem;
import com.jh.oppo.OppoSdkAppInit;
import com.jh.oppo.OppoSdkManager;
import com.pdragon.common.UserApp;
import com.pdragon.common.policy.PolicyManager;
import com.tallara.common.statistic.StatisticHelper;
import com.tallara.common.statistic.UmengStatistic;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;

import stub.StatisticsServer;

/** Does the host's part (or, for statistics, the app's) from the command line, and prints what it hears. See the README. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) throws IOException {
        // Exit code 2 means no arguments, 1 a failed test, 0 success.
        if (args.length == 0) {
            System.out.println("usage: <adapter> [key=value...] | OppoSdkAppInit [platId=N ids=a,b] | stat [key=value...] <method> [args...]");
            System.exit(2);
        }
        // JUnit creates its own instance of this class, so the arguments travel in a system
        // property, joined with newlines here and split again in run.
        System.setProperty("example.args", String.join("\n", args));
        // Robolectric's notices and the SDKs' own stack traces (Umeng's crash module) would bury the output.
        File err = new File("target/example-stderr.log");
        // FileOutputStream fails when the parent directory does not exist, so target/ is created
        // first.
        err.getParentFile().mkdirs();
        System.setErr(new PrintStream(new FileOutputStream(err), true));
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            // Keeps each trace only up to the first frame from JDK reflection or JUnit, so the
            // message and this class's frames show without the runner's.
            System.out.println("failed: " + failure.getTrace().split("\n\tat (java.base/jdk.internal.reflect|org.junit)")[0]);
        }
        System.out.println("(standard error: " + new String(Files.readAllBytes(err.toPath())).lines().count() + " lines in " + err + ")");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The cast fails unless the application Robolectric creates is a UserApp.
     */
    private final UserApp app = (UserApp) RuntimeEnvironment.getApplication();
    /**
     * Options from the command line's key=value words; see run for words without '='.
     */
    private final Map<String, String> opt = new HashMap<>();
    /**
     * Host callback names in the order they arrived; the load and splash wait loops poll it.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    /**
     * Set by hear when a callback receives a list, which happens on native ad success; stays null
     * otherwise.
     */
    private List<NativeAdItem> items;
    /**
     * The previous dump text, so an identical dump prints one short line instead.
     */
    private String lastDump;

    @Test
    public void run() throws Exception {
        // A mutable copy, because the mode word and later the statistics words are removed from
        // its front.
        List<String> words = new ArrayList<>(Arrays.asList(System.getProperty("example.args").split("\n")));
        String what = words.remove(0);
        if (what.equals("stat")) {
            stat(words);
            return;
        }
        for (String word : words) {
            // A word without '=' maps to itself: indexOf returns -1, so substring(0) keeps the
            // whole word, and notap becomes notap=notap; such flags are only tested with
            // containsKey.
            opt.put(word.split("=", 2)[0], word.substring(word.indexOf('=') + 1));
        }
        if (!what.equals("OppoSdkAppInit")) {
            // A name that is not a class in com.jh.oppo throws ClassNotFoundException, which main
            // prints as a failure.
            ad(Class.forName("com.jh.oppo." + what));
            return;
        }
        AdEventListener platform = platform("636");
        step("OppoSdkAppInit.initAppPlatID(app, platform " + platform.platId + " with ids \"" + platform.adIdVals + "\")");
        new OppoSdkAppInit().initAppPlatID(app, platform);
        // The app id is read from the "oppoAppid" preferences; null means nothing was saved there.
        say("SDK initialised: " + OppoSdkManager.getInstance().isInitSuccess() + "; saved app id: "
                + app.getSharedPreferences("oppoAppid", Context.MODE_PRIVATE).getString("key_oppo_appid", null));
    }

    private AdEventListener platform(String platId) {
        AdEventListener platform = new AdEventListener();
        // The platId option replaces the given default; a non-numeric value throws
        // NumberFormatException.
        platform.platId = Integer.parseInt(opt.getOrDefault("platId", platId));
        platform.adIdVals = opt.getOrDefault("ids", "app1,pid1");
        return platform;
    }

    // ---- ads: load, show, tap and close, as a host and a person do ----

    private void ad(Class<?> type) throws Exception {
        // Permissions are granted unless permission=no, so an adapter's permission checks can be
        // tried both ways.
        if (!"no".equals(opt.get("permission"))) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through create, start and resume, so views added to it are
        // attached to a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        fill();
        // ADPLAT_ID must be a public static field of the adapter class; its string form is the
        // default platform id.
        AdEventListener platform = platform(type.getField("ADPLAT_ID").get(null).toString());
        // One proxy implements all three callback interfaces, so whichever of them a constructor
        // asks for, the same object answers and every call reaches hear.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdDisplayConfig.class, NativeAdCallback.class, RewardVideoCallback.class}, this::hear);
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        AdPlatConfig config = null;
        // Each constructor parameter is filled by type: an AdPlatConfig subclass gets a fresh
        // instance of that exact type, a ViewGroup the container, a Context the activity, an
        // AdEventListener the platform, anything else the proxy.
        for (int i = 0; i < args.length; i++) {
            Class<?> p = constructor.getParameterTypes()[i];
            // The config type needs a public no-argument constructor; it is kept so that close can
            // read the splash settings.
            args[i] = AdPlatConfig.class.isAssignableFrom(p) ? config = config((AdPlatConfig) p.getConstructor().newInstance(), platform)
                    : p == ViewGroup.class ? container : p == Context.class ? activity : p == AdEventListener.class ? platform : host;
        }
        AdAdapterBase adapter = (AdAdapterBase) constructor.newInstance(args);
        int timeout = Integer.parseInt(opt.getOrDefault("timeout", "5000"));
        step(type.getSimpleName() + " for platform " + platform.platId + " with ids \"" + platform.adIdVals + "\": load(" + timeout + ")");
        // Native adapters also take the number of ads, from count, default 1.
        boolean started = adapter instanceof BaseNativeAd
                ? ((BaseNativeAd) adapter).load(timeout, Integer.parseInt(opt.getOrDefault("count", "1"))) : adapter.load(timeout);
        say("load returned " + started + (started ? "" : ", refused" + (heard.isEmpty() ? "; the host hears nothing" : "")));
        // The wait is bounded in real time at timeout plus 3000 ms, so 8 seconds for the default
        // 5000.
        long end = System.currentTimeMillis() + timeout + 3000;
        // Stops at the first callback ending in Success, Loaded or Failed, such as
        // onReceiveAdSuccess, onVideoLoaded or onVideoLoadFailed; each pass advances the main
        // looper 10 ms so posted work, the adapter's timeout task included, can run.
        while (started && System.currentTimeMillis() < end && heard.stream().noneMatch(e -> e.matches(".*(Success|Loaded|Failed)"))) {
            run(10);
            Thread.sleep(10);
        }
        settle();
        // Without a success or loaded callback the run ends here, after printing the views, so a
        // failure or timeout skips show, tap and close.
        if (heard.stream().noneMatch(e -> e.matches(".*(Success|Loaded)"))) {
            dump();
            return;
        }
        // An adapter with a public isLoaded is shown with startShowAd and later resumed with
        // onResume; both must exist as public no-argument methods or getMethod throws.
        Method isLoaded = Arrays.stream(type.getMethods()).filter(m -> m.getName().equals("isLoaded")).findFirst().orElse(null);
        if (isLoaded != null) {
            step("isLoaded() is " + isLoaded.invoke(adapter) + "; the host shows the ad: startShowAd()");
            type.getMethod("startShowAd").invoke(adapter);
            settle();
        }
        if (items != null) {
            NativeAdItem item = items.get(0);
            TextView view = new TextView(activity);
            view.setText(item.getContent().get("title") + " / " + item.getContent().get("sub_title"));
            // The listener forwards to the item, so the tap step below reaches item.onClick.
            view.setOnClickListener(item::onClick);
            container.addView(view);
            step("the host draws the first item and tells it: onShow(view); a tap on the view calls onClick(view)");
            item.onShow(view);
            settle();
        }
        dump();
        // Adapters whose class name contains "Video" get the looper clock advanced by the whole
        // playback time.
        if (type.getSimpleName().contains("Video")) {
            step("the video plays to its end (" + AdFill.VIDEO_MILLIS + " ms)");
            run(AdFill.VIDEO_MILLIS);
            settle();
        }
        // The first visible view with a click listener in the activity's content, depth first; for
        // native ads this can be the host's own TextView.
        View tapped = clickable(content(), true);
        if (tapped != null && !opt.containsKey("notap")) {
            step("tap " + describe(tapped));
            tapped.performClick();
            settle();
            dump();
        }
        // The tapped view is passed on so close does not tap the same control a second time.
        close(adapter, config, tapped);
        // Stands for the host's activity coming back after a full-screen ad, then reports isLoaded
        // again.
        if (isLoaded != null) {
            step("the host's activity resumes: onResume()");
            type.getMethod("onResume").invoke(adapter);
            settle();
            say("isLoaded() is " + isLoaded.invoke(adapter));
        }
        step("the host is done with the adapter: finish()");
        adapter.finish();
        settle();
        dump();
    }

    /** The stand-in's fill: count copies of the ad made of the options, or the error, or nothing (no fill). */
    private void fill() {
        // The error option is "code:message": error=3:no ad gives code 3 and message "no ad";
        // error=5 gives code 5 and message "5", since indexOf returns -1 and the substring starts
        // at 0.
        if (opt.containsKey("error")) {
            String error = opt.get("error");
            AdFill.setError(Integer.parseInt(error.split(":")[0]), error.substring(error.indexOf(':') + 1));
        } else if (opt.keySet().stream().anyMatch(k -> k.matches("title|desc|image|icon"))) {
            AdFill.Ad[] ads = new AdFill.Ad[Integer.parseInt(opt.getOrDefault("count", "1"))];
            for (int i = 0; i < ads.length; i++) {
                ads[i] = new AdFill.Ad(opt.get("title"), opt.get("desc"), opt.containsKey("image") ? new File(opt.get("image")) : null,
                        opt.containsKey("icon") ? new File(opt.get("icon")) : null, !opt.containsKey("invalid"));
            }
            AdFill.setAds(ads);
        }
    }

    /** The config: platform and ids, the splash defaults, then each option named like one of its public fields. */
    private AdPlatConfig config(AdPlatConfig config, AdEventListener platform) throws Exception {
        config.platId = platform.platId;
        config.adIdVals = platform.adIdVals;
        // Splash defaults take effect only for configs with those public fields, such as
        // AdzConfig; putAll runs after them, so an option of the same name wins.
        Map<String, String> values = new HashMap<>(Map.of("skipOutTime", "3", "showMaxTime", "3", "skipBtn", "1"));
        values.putAll(opt);
        // getFields returns public fields, inherited ones included, so AdPlatConfig's
        // clsbtnPosition and clsbtnSize can be set as options too.
        for (Field field : config.getClass().getFields()) {
            String v = values.get(field.getName());
            // platId and adIdVals are skipped here because they were already copied from the
            // platform above.
            if (v != null && !field.getName().matches("platId|adIdVals")) {
                // int and double fields are parsed, any other field gets the string:
                // clsbtnPosition=2 sets 2, showMaxTime=1.5 sets 1.5.
                field.set(config, field.getType() == int.class ? Integer.valueOf(v) : field.getType() == double.class ? Double.valueOf(v) : v);
            }
        }
        return config;
    }

    /** Taps the close control (the SDK's, or the last of an overlay); else a splash counts down; else the host closes it. */
    private void close(AdAdapterBase adapter, AdPlatConfig config, View tapped) throws Exception {
        ViewGroup content = content();
        // A view tagged CLOSE_TAG anywhere in the activity's content is taken first.
        View close = content.findViewWithTag(AdFill.CLOSE_TAG);
        // More than one child in the content means something was added beside the host's
        // container, an overlay, and its last tappable view is taken as its close control;
        // splashes are skipped here.
        if (close == null && content.getChildCount() > 1 && !(adapter instanceof BaseSplashAd)) {
            close = clickable(content.getChildAt(content.getChildCount() - 1), false);
        }
        if (close != null && close != tapped) {
            step("tap " + describe(close));
            close.performClick();
            // Gives the close 1.5 s of looper time to take effect.
            run(1500);
        } else if (adapter instanceof BaseSplashAd && ((AdzConfig) config).skipBtn == 1) {
            step("the skip control counts down from showMaxTime");
            // Real-time deadline is showMaxTime seconds plus 3 s, so 6000 ms for the default of 3;
            // the loop ends early once onCloseAd is heard.
            long end = System.currentTimeMillis() + (long) (((AdzConfig) config).showMaxTime * 1000) + 3000;
            while (!heard.contains("onCloseAd") && System.currentTimeMillis() < end) {
                run(10);
                Thread.sleep(20);
            }
        } else if (content.getChildCount() > 1 || container.getChildCount() > 0) {
            step("the host closes the ad with its own control and empties its container"
                    + (items != null ? "; it tells the item: onRemove(view)" : ""));
            if (items != null) {
                items.get(0).onRemove(container.getChildAt(0));
            }
            container.removeAllViews();
        } else {
            // Nothing is shown and nothing is closed, so nothing is printed either.
            return;
        }
        settle();
        dump();
    }

    private ViewGroup content() {
        // The framework's content frame, whose first child is the host container set by
        // setContentView.
        return activity.findViewById(android.R.id.content);
    }

    /** The first (or last) visible view with a click listener, depth first. */
    private static View clickable(View view, boolean first) {
        View found = view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE ? view : null;
        // With first set, a match on the view itself ends the search before its children;
        // otherwise every child is searched and a later match replaces an earlier one, so a
        // tappable group with a tappable child yields the group when first is set and the child
        // when it is not.
        for (int i = 0; view instanceof ViewGroup && !(first && found != null) && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i), first);
            found = child != null ? child : found;
        }
        return found;
    }

    /** Runs the main looper (and its clock) for a moment, with real time for the downloads. */
    private static void settle() throws InterruptedException {
        // 30 passes give 600 ms of looper time and at least 300 ms of real time.
        for (int i = 0; i < 30; i++) {
            run(20);
            Thread.sleep(10);
        }
    }

    private static void run(long millis) {
        // idleFor advances the main looper's clock by millis and runs whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void step(String text) {
        // Steps are what the host or the person does; say prints observations indented below them.
        System.out.println("> " + text);
    }

    private static void say(String text) {
        System.out.println("  " + text);
    }

    /** Prints the views of the activity's content, or that they did not change. */
    private void dump() {
        StringBuilder text = new StringBuilder();
        dump(content(), "  ", text);
        // The whole tree text is compared, so any change in size, text or visibility prints it
        // again.
        System.out.print(text.toString().equals(lastDump) ? "  (the activity's content is unchanged)\n" : text);
        lastDump = text.toString();
    }

    private void dump(View view, String indent, StringBuilder text) {
        // The content frame itself is printed as a heading rather than described.
        text.append(indent).append(view == content() ? "the activity's content holds:" : describe(view)).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), indent + "  ", text);
        }
    }

    /** Class, id, tag, text, picture size, size, and whether a tap does something. */
    private String describe(View view) {
        String name = view.getClass().getName();
        // The simple name is whatever follows the last dot, so nested classes keep their
        // Outer$Inner form; only String tags are shown.
        String s = name.substring(name.lastIndexOf('.') + 1) + (view == container ? " (the host's container)" : "")
                + (view.getId() != View.NO_ID ? " #" + view.getId() : "") + (view.getTag() instanceof String ? " [" + view.getTag() + "]" : "");
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            s += " \"" + ((TextView) view).getText().toString().replace("\n", "\\n") + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            s += " picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight();
        }
        // Width and height are the laid-out size, 0x0 for a view that has not been laid out.
        return s + " " + view.getWidth() + "x" + view.getHeight() + (view.hasOnClickListeners() ? " tappable" : "")
                + (view.getVisibility() == View.GONE ? " gone" : view.getVisibility() == View.INVISIBLE ? " invisible" : "");
    }

    /** Every callback the host hears (AdDisplayConfig, NativeAdCallback, RewardVideoCallback). */
    @SuppressWarnings("unchecked")
    private Object hear(Object proxy, Method method, Object[] args) throws Exception {
        // Object methods such as toString, equals and hashCode on the proxy are answered by this
        // instance and not recorded as callbacks.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        heard.add(method.getName());
        // Only the first argument is shown: a list as its size, anything else quoted; args is null
        // for callbacks without parameters, which show as ().
        say("host hears " + method.getName() + "(" + (args == null ? ""
                : args[0] instanceof List ? ((List<?>) args[0]).size() + " items" : "\"" + args[0] + "\"") + ")");
        if (args != null && args[0] instanceof List) {
            // Keeps the native items for the draw, tap and onRemove steps in ad and close.
            items = (List<NativeAdItem>) args[0];
            items.forEach(item -> say("  item " + item.getContent()));
        }
        return null;
    }

    // ---- statistics: one StatisticHelper (or UmengStatistic) call, and what each platform received ----

    private void stat(List<String> words) throws Exception {
        // US is the default country unless a country option replaces it with a locale that has
        // only a country.
        Locale.setDefault(Locale.US);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PolicyManager.KEY_POLICY_ACCEPTED, true);
        boolean game = false;
        // Leading key=value words are options: true or false store a boolean, up to nine digits an
        // int, other values a long, so 1700000000000 is stored as a long and a non-numeric value
        // throws NumberFormatException.
        while (!words.isEmpty() && words.get(0).contains("=")) {
            String[] kv = words.remove(0).split("=", 2);
            if (kv[0].equals("country")) {
                Locale.setDefault(new Locale("", kv[1]));
            } else if (kv[0].equals("game")) {
                game = true;
            } else if (kv[1].matches("true|false")) {
                prefs.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[1].matches("-?\\d{1,9}")) {
                prefs.putInt(kv[0], Integer.parseInt(kv[1]));
            } else {
                prefs.putLong(kv[0], Long.parseLong(kv[1]));
            }
        }
        // commit writes synchronously, so every option is in place before any statistics code
        // reads it.
        prefs.commit();
        String name = words.remove(0);
        // Only the "UmengStatistic." prefix selects UmengStatistic; any other name goes to
        // StatisticHelper, and a name without a dot is used whole since indexOf returns -1.
        Class<?> owner = name.startsWith("UmengStatistic.") ? UmengStatistic.class : StatisticHelper.class;
        String method = name.substring(name.indexOf('.') + 1);
        Method call = null;
        for (Method m : owner.getMethods()) {
            // Counts the parameters the words must supply, leaving out Context types and
            // ExecutorService; onEvent(Context, String, Map) needs 2 words.
            long given = Arrays.stream(m.getParameterTypes()).filter(p -> !automatic(p)).count();
            // A varargs method accepts one word fewer, since its last parameter may be empty;
            // among several matches the last one getMethods returns wins.
            call = m.getName().equals(method) && (m.isVarArgs() ? words.size() >= given - 1 : words.size() == given) ? m : call;
        }
        if (call == null) {
            throw new IllegalArgumentException("no " + owner.getSimpleName() + "." + method + " takes " + words.size() + " arguments");
        }
        // The server records what arrives at the URL from the app's STATISTIC_SERVER_URL metadata
        // until stop.
        StatisticsServer.start(app.getMetaData("STATISTIC_SERVER_URL"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] args = new Object[call.getParameterCount()];
        Iterator<String> given = words.iterator();
        for (int i = 0; i < args.length; i++) {
            Class<?> p = call.getParameterTypes()[i];
            // An int[] parameter takes every remaining word as a platform number.
            if (p == int[].class) {
                List<String> platforms = new ArrayList<>();
                given.forEachRemaining(platforms::add);
                args[i] = platforms.stream().mapToInt(Integer::parseInt).toArray();
            } else {
                // Activity is tested before automatic, because an Activity is also a Context and
                // would otherwise get the application.
                args[i] = p == Activity.class ? activity : p == ExecutorService.class ? app.getThreadPool() : automatic(p) ? app
                        : value(call.getGenericParameterTypes()[i], given.next());
            }
        }
        // Unless the call is init2 itself, an app-start phase runs first so the call happens in an
        // initialised, resumed app.
        if (!method.equals("init2")) {
            // A copy that is effectively final, so the lambda can read it.
            boolean gameApp = game;
            phase("app start: StatisticHelper.init2(app, threadPool); onResume(activity)" + (game ? "; initGameAgent(activity)" : ""), () -> {
                StatisticHelper.init2(app, app.getThreadPool());
                StatisticHelper.onResume(activity);
                if (gameApp) {
                    StatisticHelper.initGameAgent(activity);
                }
            });
        }
        StringJoiner shown = new StringJoiner(", ", owner.getSimpleName() + "." + method + "(", ")");
        for (Object a : args) {
            shown.add(a == app ? "app" : a == activity ? "activity" : a instanceof ExecutorService ? "threadPool"
                    : a instanceof String ? "\"" + a + "\"" : a instanceof int[] ? Arrays.toString((int[]) a) : String.valueOf(a));
        }
        // call is reassigned in the search loop and so cannot be captured; this final copy can.
        Method named = call;
        phase(shown.toString(), () -> named.invoke(null, args));
        // The background phase is skipped when the call itself was onBackground.
        if (!method.equals("onBackground")) {
            phase("the app goes to the background: StatisticHelper.onBackground(app)", () -> StatisticHelper.onBackground(app));
        }
        StatisticsServer.stop();
    }

    /**
     * Parameters of these types are filled without a word from the command line.
     */
    private static boolean automatic(Class<?> type) {
        return Context.class.isAssignableFrom(type) || type == ExecutorService.class;
    }

    /** A word as a value of the parameter's type; a map is key=value,key=value ("-": an empty map). */
    private static Object value(Type type, String word) throws Exception {
        // A parameterized type is reduced to its raw class, so Map<String, Object> becomes Map.
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (!Map.class.isAssignableFrom(c)) {
            // Primitives are wrapped before calling valueOf: int becomes Integer and "5" becomes
            // Integer.valueOf("5").
            c = c.isPrimitive() ? MethodType.methodType(c).wrap().returnType() : c;
            return c == String.class ? word : c.getMethod("valueOf", String.class).invoke(null, word);
        }
        // For a map whose values are Strings every value stays text; otherwise
        // "a=1,b=true,c=2.5,d=x" gives 1 as Integer, true as Boolean, 2.5 as Double and "x" as
        // text, and eleven digits stay text.
        boolean strings = ((ParameterizedType) type).getActualTypeArguments()[1] == String.class;
        HashMap<String, Object> map = new HashMap<>();
        for (String pair : word.split(",")) {
            String v = pair.substring(pair.indexOf('=') + 1);
            // Pairs without '=' are skipped, which is how "-" yields an empty map.
            if (pair.contains("=")) {
                map.put(pair.substring(0, pair.indexOf('=')), strings ? v : v.matches("true|false") ? (Object) Boolean.valueOf(v)
                        : v.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(v) : v.matches("-?\\d*\\.\\d+") ? (Object) Double.valueOf(v) : v);
            }
        }
        return map;
    }

    private interface Action {
        /**
         * Like Runnable, but may throw checked exceptions, so a reflective invoke can be passed.
         */
        void run() throws Exception;
    }

    /** Runs the action, lets every platform deliver for a few seconds and prints what each received. */
    private void phase(String title, Action action) throws Exception {
        step(title);
        // Marks taken before the action let each line below print only what the action added; with
        // no Umeng store yet the event mark is "0".
        String umengMark = umeng("SELECT IFNULL(MAX(id), 0) FROM __et").stream().findFirst().orElse("0");
        long sessionMark = sessionData();
        int errorMark = errorLogs();
        int firebaseMark = log("FirebaseAnalytics").size();
        int debugMark = log("DebugStatistic").size();
        int serverMark = StatisticsServer.records().size();
        action.run();
        // 30 passes give 7.5 s of looper time and at least 3 s of real time.
        for (int i = 1; i <= 30; i++) {
            run(250);
            Thread.sleep(100);
            if (i % 10 == 0) { // Umeng writes the events it holds when the activity pauses
                UmengStatistic.onPause(activity);
                UmengStatistic.onResume(activity);
            }
        }
        say("Umeng store: " + (UmengStatistic.isStatisticsBlocked() ? "off (EEA or unknown country, or policy not accepted)"
                : "events " + list(umeng("SELECT __e FROM __et WHERE id > ? ORDER BY id", umengMark))
                + "; session data +" + (sessionData() - sessionMark) + " chars; error logs +" + (errorLogs() - errorMark)));
        // log is rebuilt on each call, so the list is read twice to cut it from the mark to its
        // current end.
        say("Firebase: " + list(log("FirebaseAnalytics").subList(firebaseMark, log("FirebaseAnalytics").size())));
        say("statistics server: " + (StatisticsServer.records().size() - serverMark) + " record(s), printed above as they came");
        say("debug log: " + list(log("DebugStatistic").subList(debugMark, log("DebugStatistic").size())));
    }

    private static String list(List<String> items) {
        return items.isEmpty() ? "-" : String.join(" | ", items);
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every Log call made under the tag in this process.
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        return messages;
    }

    /** Size of the session data (activity times, pages; encrypted) that Umeng keeps in table __sd. */
    private long sessionData() {
        // Sums the stored lengths of column __a; no rows, or no database file, gives 0.
        return umeng("SELECT IFNULL(SUM(LENGTH(__a)), 0) FROM __sd").stream().findFirst().map(Long::valueOf).orElse(0L);
    }

    /** The error logs that Umeng's crash module writes. */
    private int errorLogs() {
        String[] logs = new File(app.getDataDir(), "crashsdk/logs").list();
        // list returns null when the directory does not exist, which counts as no logs.
        return logs == null ? 0 : logs.length;
    }

    /** The first column of a query on Umeng's store, the app's databases/ua.db. */
    private List<String> umeng(String sql, String... args) {
        List<String> values = new ArrayList<>();
        File db = app.getDatabasePath("ua.db");
        // The file is opened only when it exists and then read-only, so a query never creates the
        // store.
        if (db.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = database.rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    // getString returns numeric columns in their text form, which is why the id
                    // and length queries can be parsed back.
                    values.add(cursor.getString(0));
                }
            } finally {
                database.close();
            }
        }
        return values;
    }
}
