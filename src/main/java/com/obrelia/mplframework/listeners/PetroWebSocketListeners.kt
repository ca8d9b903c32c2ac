package com.obrelia.mplframework.listeners

import org.json.JSONException
import org.json.JSONObject

/**
 * Callbacks from the socket manager. Only success responses whose responseData has a status reach
 * onWebSocketMessageReceived; other statuses go to onWebSocketFailure. JSONExceptions thrown here
 * are caught and logged by the manager.
 */
interface PetroWebSocketListeners {
    /**
     * Called when the WebSocket connection is successfully opened.
     * Use this to perform any initial setup or actions needed upon connection.
     */
    fun onWebSocketOpen()

    /**
     * Called when a message is received from the WebSocket server.
     *
     * @param response The JSONObject containing the complete message received from the server.
     * @param data The JSONObject containing the parsed data from the response.
     */
    @Throws(JSONException::class)
    fun onWebSocketMessageReceived(response: JSONObject, data: JSONObject)

    /**
     * Called when the WebSocket connection encounters an error.
     * Use this to handle connection failures or network issues.
     */
    fun onWebSocketConnectionError()

    /**
     * Called when the WebSocket server returns a failure response.
     *
     * @param response The JSONObject containing the error details received from the server.
     */
    @Throws(JSONException::class)
    fun onWebSocketFailure(response: JSONObject)
}
