package com.ab.framework.android.network.transaction;

/**
 * Runs a task through a work flow: the order of its network and cache steps.
 */
public final class TaskFlowEngine {

    /** The work flows a task can run through. SyncTaskRequest hands one on by its name. */
    public enum WorkFlow {
        /** Fetch from the service, then store the response in the cache. */
        NETWORK_THEN_STORE_CACHE
    }

    /** Builds the work flows. */
    public static final class Builder {

        private Builder() {
        }

        public static WorkFlow buildNetworkThenStoreCacheWorkFlow() {
            return WorkFlow.NETWORK_THEN_STORE_CACHE;
        }
    }

    private TaskFlowEngine() {
    }

    /** Runs the task's steps on the calling thread; gives the stored response. */
    static <Q extends ITaskRequest, S extends ITaskResponse> S run(AbstractTask<Q, S> task, WorkFlow workFlow, Q request) {
        // NETWORK_THEN_STORE_CACHE, the only work flow
        return task.storeServiceResponse(task.fetchFromService(request));
    }
}
