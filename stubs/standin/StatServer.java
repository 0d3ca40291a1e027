/*
 * Stand-in for the statistics server, which can't be had here. It takes the form POST at
 * /stat/api.s, prints the appkey and each log line it got, and answers 200. The app's STATS_URL
 * reaches it through the APN proxy (http.proxyHost and http.proxyPort, see README).
 * Run: java -cp target/classes standin.StatServer <port>
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StatServer {
    /** Every line printed, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stat/api.s", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            print("appkey " + form.get("appkey"));
            for (String log : records(form.getOrDefault("logs", ""))) print("log " + log);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return form;
    }

    /** The objects of a JSON array, as text. */
    private static List<String> records(String logs) {
        List<String> records = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < logs.length(); i++) {
            char c = logs.charAt(i);
            if (quoted) {
                if (c == '\\') i++;
                else if (c == '"') quoted = false;
            } else if (c == '"') quoted = true;
            else if (c == '{' && depth++ == 0) start = i;
            else if (c == '}' && --depth == 0) records.add(logs.substring(start, i + 1));
        }
        return records;
    }

    private static void print(String line) {
        received.add(line);
        System.out.println("stat server: " + line);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("stat server: listening on 127.0.0.1:" + args[0]);
    }
}
