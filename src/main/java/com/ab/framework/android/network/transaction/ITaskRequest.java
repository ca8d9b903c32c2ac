package com.ab.framework.android.network.transaction;

import java.io.Serializable;

/**
 * The request of a task. SyncTaskRequest hands it on in a Bundle as its JSON (toJson).
 */
public interface ITaskRequest extends Serializable {

    /** The request as JSON. */
    String toJson();
}
