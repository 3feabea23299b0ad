// Stand-in only: no such class in the ad network SDK (com.heytap.msp.mobad.api). It holds what the
// stand-in's ad loads answer (set by a test or the example) and the loopback HTTP server that
// serves the ads' image files, in place of the network's ad and creative servers.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdFill {
    public static final int NO_FILL = 10001;
    public static final int FETCH_TIMEOUT = 10002;
    /** A load answers this long after it starts, on the main looper. */
    public static final long LOAD_MILLIS = 200;
    /** A video plays this long, then ends on its own. */
    public static final long VIDEO_MILLIS = 15000;
    /** Tags of the views that an ad drawn by the SDK adds: a tap on them is a click, or a close. */
    public static final String AD_TAG = "mobad_ad";
    public static final String CLOSE_TAG = "mobad_close";

    private static List<Ad> ads = Collections.emptyList();
    private static int errorCode = NO_FILL;
    private static String errorMsg = "no fill";
    private static HttpServer server;
    private static final Map<String, File> files = new ConcurrentHashMap<>();

    /** One ad that a load returns; shows and clicks count what its native data recorded. */
    public static class Ad {
        public final String title;
        public final String desc;
        public final File image;
        public final String imageUrl;
        public final String iconUrl;
        public final boolean valid;
        public int shows;
        public int clicks;

        /** image and icon: files to serve (null: none; a missing file answers 404). */
        public Ad(String title, String desc, File image, File icon, boolean valid) {
            this.title = title;
            this.desc = desc;
            this.image = image;
            this.imageUrl = serve(image);
            this.iconUrl = serve(icon);
            this.valid = valid;
        }
    }

    /** What the ad loads answer from now on; no ads: the no-fill error. */
    public static void setAds(Ad... fill) {
        ads = Arrays.asList(fill);
        errorCode = NO_FILL;
        errorMsg = "no fill";
    }

    /** Ad loads fail with this error from now on. */
    public static void setError(int code, String msg) {
        ads = Collections.emptyList();
        errorCode = code;
        errorMsg = msg;
    }

    public interface Answer {
        void fill(List<Ad> ads);

        void fail(int code, String msg);
    }

    /** Answers a load with the current fill after LOAD_MILLIS, on the main looper. */
    public static void load(Answer answer) {
        load(Long.MAX_VALUE, answer);
    }

    /** As load(answer), but a fetch timeout shorter than LOAD_MILLIS fails it with FETCH_TIMEOUT. */
    public static void load(long fetchTimeoutMillis, final Answer answer) {
        boolean late = fetchTimeoutMillis < LOAD_MILLIS;
        final List<Ad> fill = late ? Collections.<Ad>emptyList() : ads;
        final int code = late ? FETCH_TIMEOUT : errorCode;
        final String msg = late ? "fetch timeout" : errorMsg;
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fill.isEmpty()) {
                    answer.fail(code, msg);
                } else {
                    answer.fill(fill);
                }
            }
        }, LOAD_MILLIS);
    }

    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** An ad that the SDK draws itself: the ad (tap: click) with its text and a close control. */
    public static View adView(Context context, String text, final Runnable onClick, final Runnable onClose) {
        FrameLayout ad = new FrameLayout(context);
        ad.setTag(AD_TAG);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        TextView textView = new TextView(context);
        textView.setText(text);
        ad.addView(textView);
        View close = new View(context);
        close.setTag(CLOSE_TAG);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
            }
        });
        ad.addView(close, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        return ad;
    }

    /** Runs action once the view is attached to a window (at once if it is already). */
    public static void whenShown(View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            action.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static synchronized String serve(File file) {
        if (file == null) {
            return null;
        }
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", exchange -> {
                    File f = files.get(exchange.getRequestURI().getPath());
                    if (f == null || !f.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        byte[] body = Files.readAllBytes(f.toPath());
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                    exchange.close();
                });
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException("creative server", e);
        }
        String path = "/" + files.size() + "/" + file.getName();
        files.put(path, file);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
