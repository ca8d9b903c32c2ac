package com.pridalia.sdk.android.logging.enums;

/**
 * Whether a stored log has reached the log server, kept in the Logger table's sync column.
 */
public enum SYNC_TYPE {
    UN_SYNC(0),
    SYNC(1);

    private final int type;

    SYNC_TYPE(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
