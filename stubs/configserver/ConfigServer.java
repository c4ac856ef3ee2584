// Replacement for the remote config server (not to be had): answers api/queryConfigByKey and
// api/getPolicy on this machine from the data file config.json beside this class.
package configserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ConfigServer {
    private final HttpServer server;
    private final JsonObject data;

    private ConfigServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts serving on the loopback address at the port of baseUrl (e.g. http://127.0.0.1:8765/). */
    public static ConfigServer start(String baseUrl) throws IOException {
        JsonObject data;
        try (InputStream in = ConfigServer.class.getResourceAsStream("config.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        ConfigServer configServer = new ConfigServer(server, data);
        server.createContext("/api/queryConfigByKey", ex -> configServer.answer(ex, "configs", "key"));
        server.createContext("/api/getPolicy", ex -> configServer.answer(ex, "policies", "umengid"));
        server.start();
        return configServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Looks the form field up in one section of the data; an unknown value gets code 404. */
    private void answer(HttpExchange exchange, String section, String field) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject entries = data.getAsJsonObject(section);
        String value = form.get(field);
        String body;
        if (value != null && entries.has(value)) {
            body = entries.get(value).toString();
        } else {
            body = "{\"code\":404,\"msg\":\"no entry for " + field + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
