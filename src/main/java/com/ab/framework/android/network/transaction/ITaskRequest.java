package com.ab.framework.android.network.transaction;

import java.io.Serializable;

/**
 * The request of a task. Serializable, so that SyncTaskRequest can hand it on in a Bundle.
 */
public interface ITaskRequest extends Serializable {

    /** The request as JSON. */
    String toJson();
}
