// Stand-in for the game's own two servers, which cannot be had here: the game server's login
// endpoint answers the ping with its own clock, and the tracking server acknowledges each sync it
// is sent and keeps it. One HTTPS server on this machine serves both names (stubs/hosts points them
// here); its certificate is made by the build with keytool.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StandInServers {
    /** The "d" of each tracking sync received, in order. */
    public static final List<JSONObject> trackingSyncs = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    public static synchronized void start(String keyStorePath, String password) throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance(new File(keyStorePath), password.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/login/rest", exchange -> {
            JSONObject request = readData(exchange);
            if (request != null && "user".equals(request.optString("c")) && "ping".equals(request.optString("a"))) {
                answer(exchange, 200, "{\"ts\":\"" + System.currentTimeMillis() / 1000 + "\"}");
            } else {
                answer(exchange, 400, "{\"s\":false}");
            }
        });
        server.createContext("/tracking/rest", exchange -> {
            JSONObject request = readData(exchange);
            JSONObject data = request == null ? null : request.optJSONObject("d");
            if (data == null || !"track".equals(request.optString("c"))) {
                answer(exchange, 400, "{\"s\":false}");
                return;
            }
            trackingSyncs.add(data);
            answer(exchange, 200, "{\"s\":true,\"c\":\"track\",\"a\":\"" + request.optString("a")
                    + "\",\"d\":{\"received\":" + JSONObject.quote(data.optString("tr")) + "}}");
        });
        server.start();
    }

    /** The JSON in the form field "data" of a POST, or null. */
    private static JSONObject readData(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                if (field.startsWith("data=")) {
                    return new JSONObject(URLDecoder.decode(field.substring(5), "UTF-8"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
