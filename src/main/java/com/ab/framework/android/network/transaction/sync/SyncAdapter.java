/*
 * Runs a transaction handed over through sync extras, in the form SyncTaskRequest.Builder.build
 * writes them. The request object is rebuilt from its JSON text and class name, the workflow from
 * its name and the transaction ID from a boxed Integer. All three then go to
 * TaskManager.executeByWorkerThread.
 */
package com.ab.framework.android.network.transaction.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.ab.framework.android.network.transaction.ITaskRequest;
import com.ab.framework.android.network.transaction.TaskFlowEngine;
import com.ab.framework.android.network.transaction.TaskManager;
import com.google.gson.Gson;

/**
 * SyncAdapter component in framework.
 * Used to execute request in background only
 */
public final class SyncAdapter extends AbstractThreadedSyncAdapter {

    public final static String EXTRA_IS_ALLOW_DUPLICATION = "extra_is_allow_duplication";
    public final static String EXTRA_TRANSACTION_ID = "extra_transaction_id";
    public final static String EXTRA_TRANSACTION_REQUEST = "extra_transaction_request";
    public final static String EXTRA_TRANSACTION_REQUEST_CLASS = "extra_transaction_request_class";
    public final static String EXTRA_WORK_FLOW = "extra_work_flow";
    private final TaskManager mTaskManager;

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mTaskManager = TaskManager.getInstance();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        ITaskRequest request;
        try {
            String requestClass = extras.getString(EXTRA_TRANSACTION_REQUEST_CLASS);
            // With no class name the request stays null. Otherwise Gson parses the JSON into the
            // named class, and asSubclass limits that class to ITaskRequest types.
            request = requestClass == null ? null : new Gson().fromJson(extras.getString(EXTRA_TRANSACTION_REQUEST), Class.forName(requestClass).asSubclass(ITaskRequest.class));
        } catch (ClassNotFoundException e) {
            // A class name that no longer resolves is counted as a parse exception in the sync
            // stats. The sync then ends without running anything.
            syncResult.stats.numParseExceptions++;
            return;
        }
        // The workflow travels as its name string, since the extras carry only plain values.
        TaskFlowEngine.WorkFlow workFlow = TaskFlowEngine.WorkFlow.valueOf(extras.getString(EXTRA_WORK_FLOW));
        // build() stores the ID with putSerializable as an autoboxed Integer, so it is cast back
        // here. A missing ID unboxes null and throws NullPointerException.
        int transactionID = (Integer) extras.getSerializable(EXTRA_TRANSACTION_ID);
        mTaskManager.executeByWorkerThread(transactionID, workFlow, request);
    }
}
