// Stand-in for the app's statistics server (the address in the meta-data STATISTIC_SERVER_URL), which can't be
// had here: a loopback HTTP server that takes POSTed JSON arrays of records, keeps each record and prints it.
package stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatisticsServer {
    private static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** Listens on 127.0.0.1 at the port and path of the URL; forgets earlier records. */
    public static synchronized void start(String url) throws IOException {
        stop();
        records.clear();
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            try {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++) {
                    records.add(array.get(i).toString());
                    System.out.println("statistics server: " + array.get(i));
                }
            } catch (JSONException e) {
                status = 400;
            }
            byte[] answer = "[]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The records received so far, each a JSON object as text, in the order they arrived. */
    public static List<String> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }
}
