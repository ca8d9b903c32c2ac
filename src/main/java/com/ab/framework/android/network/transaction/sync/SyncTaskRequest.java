package com.ab.framework.android.network.transaction.sync;

import android.os.Bundle;

import com.ab.framework.android.network.transaction.ITaskRequest;
import com.ab.framework.android.network.transaction.TaskFlowEngine;

/**
 * Sync Task Request Class
 */
public final class SyncTaskRequest<R extends ITaskRequest> {

    private final int mTransactionID;
    private final TaskFlowEngine.WorkFlow mWorkFlow;
    private final R mR;
    /**
     * Holds the extras that SyncAdapter.onPerformSync reads, keyed by the SyncAdapter EXTRA_
     * constants.
     */
    private final Bundle mSyncAdapterReqeustBundle;
    private final boolean mIsPeriodicSync;
    private final long mPollFrequency;

    private SyncTaskRequest(Builder<R> builder) {
        mTransactionID = builder.mTransactionID;
        mWorkFlow = builder.mWorkFlow;
        mR = builder.getTransactionRequest();
        mSyncAdapterReqeustBundle = builder.mSyncAdapterReqeustBundle;
        // Any nonzero frequency, negative included, makes the request periodic. For example, 3600
        // gives periodic and 0 gives one-time.
        mIsPeriodicSync = builder.mPollFrequency == 0 ? false : true;
        mPollFrequency = builder.mPollFrequency;
    }

    public long getPollFrequency() {
        return mPollFrequency;
    }

    public R getRequest() {
        return mR;
    }

    public Bundle getSyncAdapterReqeustBundle() {
        return mSyncAdapterReqeustBundle;
    }

    public int getTransactionID() {
        return mTransactionID;
    }

    public TaskFlowEngine.WorkFlow getWorkFlow() {
        return mWorkFlow;
    }

    public boolean isPeriodicSync() {
        return mIsPeriodicSync;
    }

    /**
     * Sync Task Request Builder
     */
    public static final class Builder<R extends ITaskRequest> {

        private long mPollFrequency;
        private Bundle mSyncAdapterReqeustBundle;
        private int mTransactionID;
        private R mR;
        private TaskFlowEngine.WorkFlow mWorkFlow;

        private void validateReqeustParam() {
            // An unset int field is 0, so 0 is treated as "not set" and can never be used as a
            // transaction ID.
            if (mTransactionID == 0)
                throw new IllegalArgumentException("TransactionID should not be null");
            // The request itself is not checked, so a null request reaches SyncAdapter as null.
            if (mWorkFlow == null) throw new IllegalArgumentException("Workflow should not be null");
        }

        /**
         * Create sync task request
         */
        public SyncTaskRequest build() {
            // Validation runs first, so an invalid builder throws before any bundle is created.
            validateReqeustParam();
            // Each build() creates a new bundle, so requests built earlier keep their own extras.
            mSyncAdapterReqeustBundle = new Bundle();
            // The int is autoboxed to Integer here, which is the type SyncAdapter casts it back
            // to. The sync framework takes no other objects than numbers, text and accounts, so the
            // workflow goes by its name and the request as its JSON and class name.
            mSyncAdapterReqeustBundle.putSerializable(SyncAdapter.EXTRA_TRANSACTION_ID, mTransactionID);
            mSyncAdapterReqeustBundle.putString(SyncAdapter.EXTRA_WORK_FLOW, mWorkFlow.name());
            mSyncAdapterReqeustBundle.putString(SyncAdapter.EXTRA_TRANSACTION_REQUEST, mR == null ? null : mR.toJson());
            mSyncAdapterReqeustBundle.putString(SyncAdapter.EXTRA_TRANSACTION_REQUEST_CLASS, mR == null ? null : mR.getClass().getName());
            return new SyncTaskRequest(this);
        }

        public R getTransactionRequest() {
            return mR;
        }

        /**
         * Sets the interval for the sync to occur at.
         * pollFrequency 0 means 'one time'. Other values mean 'periodic'.
         */
        public void setPollFrequency(long pollFrequency) {
            this.mPollFrequency = pollFrequency;
        }

        /**
         * Set Transaction ID.
         *
         * @param transactionID The ID to set.
         */
        public void setTransactionID(int transactionID) {
            this.mTransactionID = transactionID;
        }

        /**
         * Set Transaction request object
         *
         * @param request The request object to set.
         */
        public void setTransactionRequest(R request) {
            this.mR = request;
        }

        /**
         * Set Workflow.
         *
         * @param workFlow The workflow object to set.
         */
        public void setWorkFlow(TaskFlowEngine.WorkFlow workFlow) {
            this.mWorkFlow = workFlow;
        }
    }
}
