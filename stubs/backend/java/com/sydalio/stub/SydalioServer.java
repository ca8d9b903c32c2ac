/*
 * Serves the SDK's update path on a free loopback port from texts held in memory. A request is
 * answered only when its hmac header equals the hex HMAC-SHA256, under apiSecret, of its
 * parameters wrapped on both sides in the fixed TIMESTAMP. Missing texts it posts are added to the
 * main group, and it gets back only the groups whose change count is above the version it sent.
 */
package com.sydalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the localisation SDK's server, which can't be had: an HTTP server on a free
 * loopback port that answers the SDK's update request (/v4/mobile-apps/sdk/APP_ID, GET with
 * ?params= or POST) from texts held in memory, seeded from stubs/backend/sydalio/texts.json. It
 * checks the request's signature, sends each requested group whose version is newer than the
 * app's, and keeps the missing texts that the app posts, as new texts of the main group.
 */
public final class SydalioServer {
    /** The timestamp the SDK signs its update request with. */
    private static final String TIMESTAMP = "213374411";

    private final HttpServer server;
    private final String appId;
    private final String apiSecret;
    /** language, then group, then key to text; the version of a group is its count of changes. */
    private final Map<String, Map<String, Map<String, String>>> texts = new TreeMap<>();
    private final Map<String, Integer> versions = new TreeMap<>();
    private final List<String> requests = new ArrayList<>();

    private SydalioServer() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/sydalio/texts.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        appId = seed.get("appId").getAsString();
        apiSecret = seed.get("apiSecret").getAsString();
        for (Map.Entry<String, JsonElement> language : seed.getAsJsonObject("texts").entrySet()) {
            for (Map.Entry<String, JsonElement> group : language.getValue().getAsJsonObject().entrySet()) {
                for (Map.Entry<String, JsonElement> text : group.getValue().getAsJsonObject().entrySet()) {
                    setText(language.getKey(), group.getKey(), text.getKey(), text.getValue().getAsString());
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static SydalioServer start() throws IOException {
        SydalioServer standIn = new SydalioServer();
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets a text, as an editor on the dashboard would; its group gets a new version. */
    public synchronized void setText(String language, String group, String key, String text) {
        texts.computeIfAbsent(language, l -> new TreeMap<>()).computeIfAbsent(group, g -> new TreeMap<>()).put(key, text);
        versions.merge(language + "/" + group, 1, Integer::sum);
    }

    public synchronized String text(String language, String key) {
        Map<String, String> main = texts.getOrDefault(language, new TreeMap<>()).get("main");
        return main == null ? null : main.get(key);
    }

    /** "METHOD path" of each request received. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(method + " " + path);
        }
        String params;
        if ("POST".equals(method)) {
            try (InputStream in = exchange.getRequestBody()) {
                params = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            params = query != null && query.startsWith("params=")
                    ? URLDecoder.decode(query.substring("params=".length()), StandardCharsets.UTF_8.name()) : "";
        }
        if (!path.equals("/v4/mobile-apps/sdk/" + appId)) {
            reply(exchange, 404, "{\"message\":\"Unknown app or path\"}");
        } else if (!hmac(TIMESTAMP + params + TIMESTAMP).equals(exchange.getRequestHeaders().getFirst("hmac"))) {
            reply(exchange, 401, "{\"message\":\"Invalid signature\"}");
        } else {
            reply(exchange, 200, update(JsonParser.parseString(params).getAsJsonObject()).toString());
        }
    }

    /**
     * Keeps the posted missing texts, then answers every requested language and group that has a
     * newer version than the app's, with all languages of the project.
     */
    private synchronized JsonObject update(JsonObject request) {
        if (request.has("missingEntries")) {
            for (Map.Entry<String, JsonElement> language : request.getAsJsonObject("missingEntries").entrySet()) {
                for (Map.Entry<String, JsonElement> text : language.getValue().getAsJsonObject().entrySet()) {
                    setText(language.getKey(), "main", text.getKey(), text.getValue().getAsString());
                }
            }
        }
        JsonObject data = new JsonObject();
        if (request.has("requestedData")) {
            for (Map.Entry<String, JsonElement> language : request.getAsJsonObject("requestedData").entrySet()) {
                Map<String, Map<String, String>> groups = texts.get(language.getKey());
                JsonObject answer = new JsonObject();
                for (Map.Entry<String, JsonElement> group : language.getValue().getAsJsonObject().entrySet()) {
                    Integer version = versions.get(language.getKey() + "/" + group.getKey());
                    if (groups == null || version == null || version <= group.getValue().getAsInt()) {
                        continue;
                    }
                    JsonObject entries = new JsonObject();
                    groups.get(group.getKey()).forEach(entries::addProperty);
                    JsonObject groupAnswer = new JsonObject();
                    groupAnswer.addProperty("version", version);
                    groupAnswer.add("entries", entries);
                    answer.add(group.getKey(), groupAnswer);
                }
                if (answer.size() > 0) {
                    data.add(language.getKey(), answer);
                }
            }
        }
        JsonObject response = new JsonObject();
        JsonArray languages = new JsonArray();
        texts.keySet().forEach(languages::add);
        response.add("languages", languages);
        response.add("data", data);
        return response;
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
