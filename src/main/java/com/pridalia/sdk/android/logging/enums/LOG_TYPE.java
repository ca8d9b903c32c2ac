package com.pridalia.sdk.android.logging.enums;

/**
 * The kind of a stored log, kept in the Logger table's type column.
 */
public enum LOG_TYPE {
    CRASH(1),
    EVENT(2);

    private final int type;

    LOG_TYPE(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
