package com.quavavio.threedsv2.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the SDK's helper classes whose names stand in its hidden tables, and keeps the methods
 * found on them. This build holds none of those tables and decodes none: no class is found.
 */
public final class ReflectiveLoader {

    /** Methods already looked up, by the caller's id. */
    public static final Map<Integer, Object> methodCache = new HashMap<>();

    private ReflectiveLoader() {
    }

    public static Object loadClass(int offset, int length, char key) throws ClassNotFoundException {
        throw new ClassNotFoundException("the SDK's hidden class table is not held in this build");
    }
}
