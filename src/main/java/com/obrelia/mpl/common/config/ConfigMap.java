package com.obrelia.mpl.common.config;

import androidx.collection.ArrayMap;

/**
 * Root map of the configuration, holding the nested maps and lists.
 * Shared between config modules.
 */
public class ConfigMap {

    /**
     * Empty until AppConfigMap.init() replaces it. Public and non-final, so any module can swap
     * the whole tree.
     */
    public static ArrayMap<String, Object> ROOT_MAP = new ArrayMap<String, Object>();

    private ConfigMap() {}
}
