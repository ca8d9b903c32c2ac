/*
 * Holds the key names and default values for framework settings: request queue sizing, web service
 * timeouts and cache behaviour.
 */
package com.ab.framework.android.utility;

public class Constants {

    public final static String FEATURE_FRAMEWORK = "Framework";
    public final static String LOGGER_ENABLED = "Logger_Enabled";
    public final static String PRINT_ENABLED = "Print_Enabled";

    public static final String REQUEST_QUEUE_KEEP_ALIVE_TIME_KEY = "Framework.WebService.RequestQueue.KeepAliveTime";

    /**
     * Queue sizing defaults: a pool of at most 25 and a queue size of 10.
     */
    public static final int DEFAULT_QUEUE_MAX_POOL_SIZE = 25;
    public static final int DEFAULT_QUEUE_KEEPALIVE_TIME = 100;
    public static final int DEFAULT_QUEUE_SIZE = 10;

    public static final int DEFAULT_CACHE_DURATION = 100;
    /**
     * The socket timeout of 3000 ms is 3 seconds. The request timeout of 50000 ms is 50 seconds.
     */
    public static final int DEFAULT_WEBSERVICE_SOCKET_TIMEOUT_IN_MILLIS = 3000;
    public static final int DEFAULT_WEBSERVICE_REQUEST_TIMEOUT_IN_MILLIS = 50000;

    /**
     * These keys pair with the defaults above: request and socket timeouts in milliseconds, cache
     * timeout and cache policy.
     */
    public static final String REQUEST_WEBSERVICE_REQUEST_TIMEOUT = "Request_TimeoutInMillis";
    public static final String REQUEST_WEBSERVICE_REQUEST_CACHE_TIMEOUT = "Cache_Timeout";
    public static final String REQUEST_WEBSERVICE_REQUEST_CACHE_POLICY = "Cache_Policy";
    public static final String REQUEST_WEBSERVICE_SOCKET_TIMEOUT = "Socket_TimeoutInMillis";

    public static final String REQUEST_QUEUE_MAX_SIZE_KEY = "RequestQueue_MaxSize";
    public static final String REQUEST_QUEUE_SIZE_KEY = "RequestQueue_Size";

    /**
     * Default value for the Cache_Policy key.
     */
    public static final String DEFAULT_CACHE_POLICY = "ENABLED";

    /**
     * A private constructor, so the class only holds constants and cannot be instantiated.
     */
    private Constants() {
    }
}
