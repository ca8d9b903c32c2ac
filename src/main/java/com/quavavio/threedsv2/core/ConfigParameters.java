package com.quavavio.threedsv2.core;

import java.util.HashMap;
import java.util.Map;

/** The SDK's configuration as the app gives it: it carries no licence. */
public class ConfigParameters {

    private final Map<String, Map<String, String>> groups = new HashMap<>();

    /** The value of a parameter of a group; null when the configuration does not carry it. */
    public String getParamValue(String group, String paramName) {
        Map<String, String> params = groups.get(group);
        return params == null ? null : params.get(paramName);
    }
}
