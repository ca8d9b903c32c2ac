package com.quavavio.threedsv2.core.internal;

import android.app.Activity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One challenge: the ACS's latest answer (CRes) and the challenge screen showing it. The screen
 * finds its session by the id that the UI controller puts into its intent, until the challenge ends.
 */
public class ChallengeSession {

    private static final Map<String, ChallengeSession> sessions = new ConcurrentHashMap<>();

    private final String id = UUID.randomUUID().toString();
    private final JSONObject res;
    private Activity currentActivity;

    public ChallengeSession(JSONObject res) {
        this.res = res;
        sessions.put(id, this);
    }

    /** The session of this id, or null. */
    public static ChallengeSession get(String id) {
        return id == null ? null : sessions.get(id);
    }

    /** Drops this session when its challenge ends, so that it is no longer kept. */
    public void remove() {
        sessions.remove(id);
    }

    public String getID() {
        return id;
    }

    public JSONObject getRes() {
        return res;
    }

    public Activity getCurrentMISDKActivity() {
        return currentActivity;
    }

    public void setCurrentMISDKActivity(Activity activity) {
        currentActivity = activity;
    }
}
