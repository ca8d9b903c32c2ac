package com.ab.framework.android.network.transaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a worker thread, one after the other, so that no network call runs on the main
 * thread. A task reports its outcome itself (AppConfigTask through its callback).
 */
public final class TaskManagerV2 {

    private static final TaskManagerV2 INSTANCE = new TaskManagerV2();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private TaskManagerV2() {
    }

    public static TaskManagerV2 getInstance() {
        return INSTANCE;
    }

    /** Queues the task to run through the work flow with the request. */
    public <Q extends ITaskRequest, S extends ITaskResponse> void execute(AbstractTask<Q, S> task, TaskFlowEngine.WorkFlow workFlow, Q request) {
        worker.execute(() -> TaskFlowEngine.run(task, workFlow, request));
    }
}
