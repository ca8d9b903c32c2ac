package com.obrelia.mpl.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obrelia.mpl.common.config.BackendUrl;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the app's backend, which can't be had (it charges cards and commands pumps): a plain
 * HTTP server on a free loopback port that serves the paths of unnamed.CarWashApi under /api/ and
 * the app's configuration document, GET /json/app_config.json, and the pump socket (PumpSocket). It keeps in memory what requests
 * create (customers, passwords, sessions, PIN, cards, PayPal, loyalty cards, gift-card funds,
 * receipts, wash codes) and answers from that state and the seed files in stubs/backend (stations
 * with pumps, offers, configurations, FAQ, addresses).
 *
 * Errors come as the app reads them: the HTTP status and a body {"statusCode": "&lt;status&gt;",
 * "message": ...}: 401 without a valid session token, 404 for an unknown customer or e-mail, 400
 * for a wrong password or PIN (with responseData.wrongPinCount) and for a request it refuses.
 *
 * start() starts it once (per class loader) and points the app at it through BackendUrl's system
 * properties: call it before the app loads (a test's @BeforeClass). reset() drops what earlier tests
 * created; addCustomer signs a customer up without the sign-up screen.
 */
public final class BackendStandIn {

    private static final Gson GSON = new Gson();
    /** The sections of the configuration whose URLs lead to the backend. */
    private static final List<String> URL_SECTIONS = Arrays.asList("network", "EM_network", "awsLogger");
    private static BackendStandIn running;

    private final HttpServer server;
    private final Path seedFolder;
    private final List<Route> routes = new ArrayList<>();
    private Customers customers;
    /** The pump socket (PumpSocket), on a port of its own. */
    PumpSocket pumpSocket;
    private volatile boolean printsRequests;

    private BackendStandIn(Path seedFolder) throws IOException {
        this.seedFolder = seedFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        reset();
        Routes.register(this);
    }

    /**
     * Starts the stand-in on a free loopback port, once per class loader, and sets the app's
     * backend setting (BackendUrl.PROPERTY) to it; later calls return the running one.
     */
    public static synchronized BackendStandIn start() {
        if (running == null) {
            try {
                running = new BackendStandIn(Paths.get(System.getProperty("mpl.backend.seed", "stubs/backend")));
            } catch (IOException e) {
                throw new IllegalStateException("The backend stand-in did not start", e);
            }
            running.server.start();
        }
        System.setProperty(BackendUrl.PROPERTY, running.origin());
        System.setProperty(BackendUrl.SOCKET_PROPERTY, running.pumpSocket.origin());
        return running;
    }

    /** http://127.0.0.1:PORT/ */
    public String origin() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The base URL of the API, as the app's appBaseUrl points at it. */
    public String url() {
        return origin() + "api/";
    }

    /** Forgets every customer and what they created; the seed stays. */
    public synchronized void reset() {
        customers = new Customers(this);
    }

    /**
     * Signs up a customer with that e-mail (plain, as the backend keeps it), password (as the
     * app's sign-in sends it) and first and last name; gives the customer id.
     */
    public synchronized String addCustomer(String email, String password, String firstName, String lastName) {
        JsonObject profile = new JsonObject();
        profile.addProperty("firstName", firstName);
        profile.addProperty("lastName", lastName);
        return customers.add(email, password, profile);
    }

    /** From now on prints each request that sends something (not GET): method, path, body and the status answered. */
    public void printRequests() {
        printsRequests = true;
    }

    /** Prints the line when requests are printed. */
    void print(String line) {
        if (printsRequests) {
            System.out.println("Backend stand-in: " + line);
        }
    }

    Customers customers() {
        return customers;
    }

    /** A seed file of stubs/backend, parsed. */
    JsonElement seed(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(seedFolder.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Missing seed file " + name, e);
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Reply reply = null;
        Request request = new Request(exchange);
        try {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    request.path = matcher;
                    reply = route.handler.answer(request);
                    break;
                }
            }
            if (reply == null) {
                reply = Reply.error(404, "No such resource: " + exchange.getRequestMethod() + " " + path);
            }
        } catch (Reply refused) {
            reply = refused;
        }
        if (printsRequests && !"GET".equals(exchange.getRequestMethod())) {
            System.out.println("Backend stand-in: " + exchange.getRequestMethod() + " " + path + " " + request.body + " -> " + reply.status);
        }
        byte[] body = reply.document != null ? reply.document : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.document != null ? reply.type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The app's configuration document: the seed app_config.json (values other than the app's own
     * defaults, so that a fetched configuration shows), its URLs pointing at this server.
     */
    JsonObject appConfig() {
        JsonObject document = seed("app_config.json").getAsJsonObject();
        for (String section : URL_SECTIONS) {
            if (document.has(section)) {
                for (Map.Entry<String, JsonElement> entry : document.getAsJsonObject(section).entrySet()) {
                    entry.setValue(new JsonPrimitive(BackendUrl.pointAt(entry.getValue().getAsString())));
                }
            }
        }
        return document;
    }

    /** Answers one request; a refusal is thrown as a Reply. */
    interface Handler {
        Reply answer(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** One request: the groups of its path, its query, its headers and its JSON body. */
    static final class Request {
        Matcher path;
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
                }
            }
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonElement parsed = text.trim().startsWith("{") ? JsonParser.parseString(text) : JsonNull.INSTANCE;
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        String group(int index) {
            return decode(path.group(index));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A string field of the body, or null. */
        String field(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    /** An answer: an HTTP status and a JSON body. Thrown, it ends the request with that answer. */
    static final class Reply extends RuntimeException {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }

        /** {"statusCode": "status", "responseData": data}, the form of the app's CommonResponse. */
        static Reply data(int status, JsonElement data) {
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", String.valueOf(status));
            body.add("responseData", data);
            return new Reply(status, body);
        }

        static Reply ok(JsonElement data) {
            return data(200, data);
        }

        /** {"statusCode": "status", "message": message}, the form of the app's BaseResponse. */
        static Reply status(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", String.valueOf(status));
            body.addProperty("message", message);
            return new Reply(status, body);
        }

        static Reply error(int status, String message) {
            return status(status, message);
        }

        Reply message(String message) {
            body.getAsJsonObject().addProperty("message", message);
            return this;
        }

        // --- an answer that is a PDF document (the VAT receipt) ---

        private byte[] document;

        static Reply pdf(byte[] document) {
            Reply reply = new Reply(200, JsonNull.INSTANCE);
            reply.document = document;
            return reply;
        }

        // --- an answer that is a web page (a station offers page, the company's pages) ---

        private String type = "application/pdf";

        /** A plain web page of that title and text. */
        static Reply page(String title, String text) {
            String html = "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            Reply reply = pdf(html.getBytes(StandardCharsets.UTF_8));
            reply.type = "text/html; charset=utf-8";
            return reply;
        }
    }

    // --- SHELL: what the shell's tests read back: the push token and the session of a customer ---

    /** The push token the app last sent for the customer, or null. */
    public synchronized String pushToken(String customerId) {
        return customers.pushToken(customerId);
    }

    /** Whether the customer has a session open (signed in and not logged out). */
    public synchronized boolean signedIn(String customerId) {
        return customers.signedIn(customerId);
    }

    // --- FUELLING: what a customer does outside the app ---

    /** The customer follows the link of the verification e-mail: the e-mail counts as verified. */
    public synchronized void verifyEmail(String customerId) {
        customers.verifyEmail(customerId);
    }

    /** The customer links a PayPal account of that e-mail outside the app. */
    public synchronized void addPayPal(String customerId, String email) {
        customers.addPayPal(customerId, email);
    }

    // --- HELP: what the help tests read back ---

    /** The survey answers the app last sent for the customer (ratings and comment), or null. */
    public synchronized JsonObject survey(String customerId) {
        return customers.survey(customerId);
    }

    // --- OFFERS: what a customer does outside the app ---

    /** The customer gets a gift card of that number and balance ("20.00") outside the app (in a shop). */
    public synchronized void addGiftCard(String customerId, String number, String balance) {
        customers.addGiftCard(customerId, number, balance);
    }
}
