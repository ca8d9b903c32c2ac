package com.ab.android.appconfig.service;

import com.ab.android.appconfig.service.request.AppConfigRequest;
import com.ab.android.appconfig.service.transaction.AppConfigApiCallBack;
import com.ab.android.appconfig.service.transaction.AppConfigTask;
import com.ab.framework.android.network.transaction.TaskFlowEngine;
import com.ab.framework.android.network.transaction.TaskManagerV2;

/**
 * Static entry points that queue an app config fetch on TaskManagerV2. The constructor is private,
 * so callers use only the static methods.
 */
public class AppConfigServiceManager {


    private AppConfigServiceManager() {

    }

    /**
     * <h>Request for getting All App Config Data</h>
     */
    synchronized public static void requestForAppConfig() {
        TaskFlowEngine.WorkFlow mCurrentWorkFlow;
        TaskManagerV2 mTaskManager;
        AppConfigRequest mAppConfigRequest;
        // Setting the current workflow to network then cache
        mCurrentWorkFlow = TaskFlowEngine.Builder.buildNetworkThenStoreCacheWorkFlow();
        mTaskManager = TaskManagerV2.getInstance();
        mAppConfigRequest = new AppConfigRequest();
        // This task has no callback, so nothing reports success or failure to the caller. It
        // fetches from the default appConfigUrl read from ConfigManager.
        mTaskManager.execute(new AppConfigTask(), mCurrentWorkFlow, mAppConfigRequest);
    }

    /**
     * <h>Request for getting All App Config Data with call backs</h>
     * @param configApiCallBack callback for success or error response handling
     * @param baseUrl base URL of the config service
     */
    synchronized public static void requestForAppConfigWithCallBack(AppConfigApiCallBack configApiCallBack, String baseUrl) {
        TaskFlowEngine.WorkFlow mCurrentWorkFlow;
        TaskManagerV2 mTaskManager;
        AppConfigRequest mAppConfigRequest;
        mCurrentWorkFlow = TaskFlowEngine.Builder.buildNetworkThenStoreCacheWorkFlow();
        mTaskManager = TaskManagerV2.getInstance();
        mAppConfigRequest = new AppConfigRequest();
        AppConfigTask configTask = new AppConfigTask();
        configTask.setConfigApiCallBack(configApiCallBack);
        // Stores baseUrl as the task's base URL, replacing the ConfigManager "appConfigUrl"
        // default for this fetch.
        configTask.setTransactionEnabled(baseUrl);
        mTaskManager.execute(configTask, mCurrentWorkFlow, mAppConfigRequest);
    }
}
