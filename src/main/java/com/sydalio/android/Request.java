/*
 * Carries a callback through which a RequestStatus result is handed back.
 */
package com.sydalio.android;

public class Request
{
    public RequestCallback callback;

    public interface RequestCallback
    {
        void onResult(RequestStatus result);
    }
}
