package com.pridalia.sdk.android.logging.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalia.sdk.android.logging.AWSLog;
import com.pridalia.sdk.android.logging.AWSMonitoringManager;
import com.pridalia.sdk.android.logging.database.DBHandler;
import com.pridalia.sdk.android.logging.enums.ERROR_TYPE;
import com.pridalia.sdk.android.logging.enums.LOG_TYPE;
import com.pridalia.sdk.android.logging.model.ConfigDetails;
import com.pridalia.sdk.android.logging.model.EventLogBase;
import com.pridalia.sdk.android.logging.model.UnSyncData;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores each logged event or crash report as JSON in the Logger table (DBHandler) and sends the
 * unsynced logs of its kind to the log server (ConfigDetails.url) on a worker thread, once
 * eventReportCount of them are waiting. A sent log is removed; one the server refuses stays
 * unsynced with its retry count raised, and is dropped after retryCount retries. Before AWSLog is
 * initialised nothing is logged.
 */
public final class CrashUtil {

    private static final String TAG = "CrashUtil";
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private CrashUtil() {
    }

    /** A crash, reported when crash reporting is enabled. */
    public static void logCrashReport(Throwable throwable) {
        ConfigDetails config = AWSLog.getConfigDetails();
        if (config != null && config.isCrashEnabled()) {
            store(LOG_TYPE.CRASH, ERROR_TYPE.ERROR, null, throwable.toString(), stackTrace(throwable), null);
        }
    }

    public static void logException(EventLogBase eventBase) {
        store(LOG_TYPE.EVENT, eventBase.getErrorType(), eventBase.getEventName(), null, null, eventBase.getData());
    }

    public static void logException(Exception exception, EventLogBase eventBase) {
        store(LOG_TYPE.EVENT, eventBase.getErrorType(), eventBase.getEventName(), exception.toString(), stackTrace(exception), eventBase.getData());
    }

    public static void logException(Exception exception, ERROR_TYPE errorType) {
        store(LOG_TYPE.EVENT, errorType, null, exception.toString(), stackTrace(exception), null);
    }

    /** A custom error: its stack trace and message, at ERROR level. */
    public static void logException(String stackTrace, String data) {
        store(LOG_TYPE.EVENT, ERROR_TYPE.ERROR, null, data, stackTrace, null);
    }

    public static void logException(String message, ERROR_TYPE errorType) {
        store(LOG_TYPE.EVENT, errorType, null, message, null, null);
    }

    public static void logException(String message, Throwable throwable, ERROR_TYPE errorType) {
        store(LOG_TYPE.EVENT, errorType, null, message, stackTrace(throwable), null);
    }

    private static void store(LOG_TYPE logType, ERROR_TYPE errorType, String eventName, String message, String stackTrace, Object data) {
        Context context = AWSLog.getContext();
        final ConfigDetails config = AWSLog.getConfigDetails();
        if (context == null || config == null) {
            return;
        }
        // null values are left out of the JSON
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("appId", config.getAppId());
        log.put("appName", config.getAppName());
        log.put("appVersion", config.getApp_version());
        log.put("environment", AWSMonitoringManager.environment);
        log.put("logType", logType.name());
        log.put("level", errorType.name());
        log.put("eventName", eventName);
        log.put("message", message);
        log.put("stackTrace", stackTrace);
        log.put("data", data);
        log.put("time", System.currentTimeMillis());
        final DBHandler dbHandler = DBHandler.getInstance(context);
        dbHandler.addLog(GSON.toJson(log), logType);
        if (dbHandler.getDataCount(logType) >= config.getEventReportCount()) {
            SENDER.execute(() -> sync(dbHandler, config, logType));
        }
    }

    /** Sends the unsynced logs of the kind together: {"logs": [log, ...]}. */
    private static void sync(DBHandler dbHandler, ConfigDetails config, LOG_TYPE logType) {
        List<UnSyncData> logs = dbHandler.getAllLogs(logType);
        if (logs.isEmpty()) {
            return;
        }
        JsonArray array = new JsonArray();
        for (UnSyncData log : logs) {
            array.add(JsonParser.parseString(log.getPostData()));
        }
        JsonObject body = new JsonObject();
        body.add("logs", array);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(config.getUrl())
                .header("Authorization", config.getAuthenticate())
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        boolean sent;
        try (Response response = client.newCall(request).execute()) {
            sent = response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "The logs were not sent", e);
            sent = false;
        }
        for (UnSyncData log : logs) {
            // by id, so that logs stored while these were sent stay for the next sync
            if (sent) {
                dbHandler.removeItem(log.getId());
            } else {
                dbHandler.unSyncLogs(config.getRetryCount(), log.getId());
            }
        }
    }

    private static String stackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
