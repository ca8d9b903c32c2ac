package io.branch.referral.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Branch's link properties (the library is not served): keeps the control parameters,
 * whose "$android_url" is the stand-in's link.
 */
public class LinkProperties {

    private final Map<String, String> controlParams = new HashMap<>();

    public LinkProperties setChannel(String channel) {
        return this;
    }

    public LinkProperties setFeature(String feature) {
        return this;
    }

    public LinkProperties setStage(String stage) {
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    /** The link without a Branch service: where Android recipients are sent. */
    public String getLongUrl() {
        return controlParams.get("$android_url");
    }
}
