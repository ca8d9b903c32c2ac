package com.obrelia.mpl.common.config;

import java.net.URI;

/**
 * The setting that points the app at another backend: the system property mpl.backend.url
 * (for example http://127.0.0.1:8080/), which the tests and the start set, with
 * mpl.backend.socket.url for a web socket server apart. ConfigManager passes the URL values of the
 * configuration through it when it hands them out, so every backend URL the app reads (base,
 * configuration, receipts, product pages, web socket, logging) goes to that server, keeping its
 * own path. Without the property nothing changes.
 */
public final class BackendUrl {

    public static final String PROPERTY = "mpl.backend.url";
    /** Where the web socket's server listens when apart from the backend (ws://127.0.0.1:8081/). */
    public static final String SOCKET_PROPERTY = "mpl.backend.socket.url";

    private BackendUrl() {
    }

    /**
     * The URL with the scheme, host and port of the setting (ws for a web socket URL, of the
     * socket setting when there is one), its path and query kept; a value that is no http or ws
     * URL is returned as it is.
     */
    public static String pointAt(String url) {
        String backend = url != null && url.startsWith("ws")
                ? System.getProperty(SOCKET_PROPERTY, System.getProperty(PROPERTY)) : System.getProperty(PROPERTY);
        if (backend == null || backend.isEmpty() || url == null || !url.matches("(https?|wss?)://.*")) {
            return url;
        }
        URI from = URI.create(url);
        URI to = URI.create(backend);
        String scheme = url.startsWith("ws") ? to.getScheme().replace("http", "ws") : to.getScheme();
        String rest = from.getRawPath() + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery());
        return scheme + "://" + to.getRawAuthority() + rest;
    }
}
