/*
 * Stand-in for WeChat's OAuth API, which can't be had here. /sns/oauth2/access_token gives, for
 * any code, a token and an openid made from that code; /sns/userinfo answers, for a token it gave
 * and its openid, the user of that code; anything else gets WeChat's error form.
 * Run: java -cp target/classes standin.WXOAuthServer <port>; the app reaches it through the
 * system property wx.api=http://127.0.0.1:<port>.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WXOAuthServer {
    /** The code each token was given for. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sns/", exchange -> {
            Map<String, String> query = StatServer.form(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath(), code = query.get("code"), answer;
            String token = query.get("access_token");
            if (path.equals("/sns/oauth2/access_token") && code != null && !code.isEmpty()) {
                codes.put("token-" + code, code);
                answer = "{\"access_token\":\"token-" + code + "\",\"expires_in\":7200,\"openid\":\"openid-" + code
                        + "\",\"scope\":\"snsapi_userinfo\"}";
            } else if (path.equals("/sns/userinfo") && token != null && codes.containsKey(token)
                    && ("openid-" + codes.get(token)).equals(query.get("openid"))) {
                answer = "{\"openid\":\"openid-" + codes.get(token) + "\",\"nickname\":\"user-" + codes.get(token) + "\"}";
            } else {
                answer = "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
            }
            byte[] body = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("WeChat OAuth stand-in: listening on 127.0.0.1:" + args[0]);
    }
}
