package com.obrelia.mpl.common.config;

import androidx.collection.ArrayMap;

import java.net.URI;

/**
 * The one setting that points the app at another backend: the system property mpl.backend.url
 * (for example http://127.0.0.1:8080/), which the tests and the start set before the app loads.
 * AppConfigMap passes its URL sections through it, so every backend URL that the app reads
 * (base, configuration, receipts, product pages, web socket, logging) goes to that server with
 * its own path. Without the property nothing changes.
 */
public final class BackendUrl {

    public static final String PROPERTY = "mpl.backend.url";

    private static final String[] URL_SECTIONS = {"network", "EM_network", "awsLogger"};

    private BackendUrl() {
    }

    /** Replaces the URL values of the URL sections of the configuration tree. */
    static void pointAt(ArrayMap<String, Object> root) {
        String backend = System.getProperty(PROPERTY);
        if (backend == null || backend.isEmpty()) {
            return;
        }
        for (String name : URL_SECTIONS) {
            @SuppressWarnings("unchecked")
            ArrayMap<String, String> section = (ArrayMap<String, String>) root.get(name);
            for (int i = 0; section != null && i < section.size(); i++) {
                section.setValueAt(i, pointAt(section.valueAt(i), backend));
            }
        }
    }

    /**
     * The URL with its scheme, host and port taken from backend (ws for a web socket URL), path
     * and query kept; a value that is no http or ws URL is returned as it is.
     */
    public static String pointAt(String url, String backend) {
        if (url == null || !url.matches("(https?|wss?)://.*")) {
            return url;
        }
        URI from = URI.create(url);
        URI to = URI.create(backend);
        String scheme = url.startsWith("ws") ? to.getScheme().replace("http", "ws") : to.getScheme();
        String rest = from.getRawPath() + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery());
        return scheme + "://" + to.getRawAuthority() + rest;
    }
}
