package com.ab.framework.android.network.transaction;

/**
 * The response of a task, as fetchFromService gives it and storeServiceResponse keeps it.
 */
public interface ITaskResponse {
}
