package com.ab.framework.android.network.transaction;

/**
 * One network transaction: a task fetches its response from the service and stores it in its
 * cache; the steps run in the order of the work flow it is executed with (TaskFlowEngine).
 */
public abstract class AbstractTask<Q extends ITaskRequest, S extends ITaskResponse> {

    /** Fetches the response from the service. */
    public abstract S fetchFromService(Q request);

    /** Keeps the response in the task's cache; returns the response handed on. */
    public abstract S storeServiceResponse(S response);

    /** Drops what the task's cache holds. */
    public abstract void cleanCache(Q request, S response);
}
