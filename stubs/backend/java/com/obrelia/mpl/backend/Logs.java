package com.obrelia.mpl.backend;

import com.google.gson.JsonElement;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in: the log server that the bundled logger (com.pridalia) sends its
 * events and crash reports to (the configuration's awsLogger.apiurl, EM_network.awsapiurl). It
 * takes {"logs": [log, ...]} with an Authorization header and keeps the logs.
 */
public final class Logs {

    private static final List<JsonElement> RECEIVED = new ArrayList<>();

    private Logs() {
    }

    static Reply receive(Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null || authorization.isEmpty()) {
            return Reply.error(401, "Not authorised");
        }
        JsonElement logs = request.body.get("logs");
        if (logs == null || !logs.isJsonArray()) {
            return Reply.error(400, "No logs");
        }
        synchronized (RECEIVED) {
            logs.getAsJsonArray().forEach(RECEIVED::add);
        }
        return Reply.status(200, "Logged");
    }

    /** The logs received so far. */
    public static List<JsonElement> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }
}
