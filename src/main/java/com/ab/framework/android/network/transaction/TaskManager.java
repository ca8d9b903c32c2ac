package com.ab.framework.android.network.transaction;

import android.util.SparseArray;

/**
 * Runs requests by transaction ID (SyncAdapter hands it the transaction ID, work flow and request
 * of a sync): each ID names the task registered for it, which TaskManagerV2 runs on its worker
 * thread.
 */
public final class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    private final SparseArray<AbstractTask> tasks = new SparseArray<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /** Registers the task that runs the requests of this transaction ID. */
    public synchronized void registerTask(int transactionID, AbstractTask task) {
        tasks.put(transactionID, task);
    }

    /** Queues the request on the task of its transaction ID; an unknown ID runs nothing. */
    @SuppressWarnings("unchecked")
    public void executeByWorkerThread(int transactionID, TaskFlowEngine.WorkFlow workFlow, ITaskRequest request) {
        AbstractTask task;
        synchronized (this) {
            task = tasks.get(transactionID);
        }
        if (task != null) {
            TaskManagerV2.getInstance().execute(task, workFlow, request);
        }
    }
}
