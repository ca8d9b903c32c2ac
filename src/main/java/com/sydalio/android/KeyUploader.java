/*
 * Uploads string keys tagged with a branch name as a signed JSON POST, and hands translation
 * requests to the shared ALInternal update. runTask picks the path by request type.
 * uploadKeysWithTag checks the branch and builds the body on the caller's thread, then runs the
 * network call on its own single-thread executor. The HTTP outcome is mapped to a RequestStatus
 * and posted back through the handler. The host comes from the shared config when it holds a
 * non-empty value, and otherwise from the default.
 */
package com.sydalio.android;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyUploader {

    /**
     * Shared sync state, read on every upload by getBaseUrl for its lastMessage value.
     */
    public final SyncState config;
    public final ALDeviceUtil deviceUtil;

    public static final String DEFAULT_BASE_URL = "https://sdkapicdn.sydalio.com";

    /**
     * A null or empty lastMessage (for example "") gives DEFAULT_BASE_URL, and any other value is
     * used as the host. The worker thread calls this for each upload, so a change to config takes
     * effect on the next upload.
     */
    public String getBaseUrl() {
        if (config.lastMessage == null||config.lastMessage.isEmpty()) {
            return DEFAULT_BASE_URL;
        } else {
            return config.lastMessage;
        }
    }
    /**
     * Callbacks from uploadKeysWithTag are posted here, so they run on this handler's thread and
     * not on the worker.
     */
    public final Handler handler;
    public final SettingsSource appSettings;

    public String getIntegrationHeader() {
        // A new helper is built on each call, so the header always reflects the current state of
        // deviceUtil.
        PlatformHelper helper = new PlatformHelper();
        return helper.getPlatformCode(helper.getPlatformType(deviceUtil));
    }

    public KeyUploader(Handler handler, SyncState config, SettingsSource appSettings, ALDeviceUtil deviceUtil) {
        this.deviceUtil = deviceUtil;
        this.config = config;
        this.handler = handler;
        this.appSettings = appSettings;
    }

    /**
     * Requests of any other type are ignored and their callback is never called. For translations,
     * dataUpdated true maps to success and false maps to unknown.
     */
    public void runTask(final Request request){
            if (request instanceof TranslationRequest) {
                TranslationRequest translationRequest = (TranslationRequest)request;
                ALInternal.getInstance().update(translationRequest.keys, translationRequest.values, translationRequest.translations, new SydalioCallback() {
                    @Override
                    public void onLocalizeFinished(boolean dataUpdated) {
                        request.callback.onResult(dataUpdated? RequestStatus.success : RequestStatus.unknown);
                    }
                });
            }
            else if (request instanceof BranchRequest) {
                BranchRequest branchRequest = (BranchRequest)request;
                uploadKeysWithTag(branchRequest.keys, branchRequest.branch, request.callback);
            }
    }

    /**
     * Runs asynchronously, and the callback receives the status later on the handler's thread.
     */
    public void uploadKeysWithTag(List<String> keys, String branch, final Request.RequestCallback callback)
    {
        // A null or blank branch such as "  " returns noRequestSent at once on the caller's
        // thread, and no network call is made.
        if(branch == null || branch.trim().length() == 0){
            callback.onResult(RequestStatus.noRequestSent);
            return;
        }
        // A null key list becomes an empty one, so the body still carries "keys": [].
        if(keys == null) keys = new ArrayList<String>();
        SydalioLog.debug("uploadKeysWithTag");
        Map<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("tagName",branch);
        paramMap.put("keys",keys);

        final Map<String,Object> paramMapRef = paramMap;

        // Each call creates its own executor, so several uploads can run at the same time. The
        // shutdown below lets the queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {   
                String baseUrl = getBaseUrl();
                String urlString = null;
                // In draft mode the URL gains a branch segment with the branch id, and otherwise
                // it targets the app as a whole.
                if(appSettings.isDraftMode()){
                    urlString = String.format("%s/v3/mobile-apps/sdk/%s/branch/%s/screenTag",baseUrl, appSettings.getAppId(), appSettings.getBranchId());
                } else {
                    urlString = String.format("%s/v3/mobile-apps/sdk/%s/screenTag",baseUrl, appSettings.getAppId());
                }

                JSONObject jsonParam = new JSONObject(paramMapRef);
                String paramString = jsonParam.toString();
                 
                // Milliseconds are divided down to whole seconds, so 12345678 ms becomes "12345".
                String timeStamp = Long.toString(Calendar.getInstance().getTimeInMillis()/1000);
                SydalioLog.debug("paramstring : %s",paramString);
                // The timestamp wraps the body on both sides: "12345" + body + "12345". The exact
                // paramString is sent below, so the signed text and the sent body stay the same.
                String stringToSign = timeStamp + paramString + timeStamp;
                String hmac = ALDeviceUtil.hmacSha256(stringToSign, appSettings.getApiSecret());

                HttpURLConnection urlConnection = null;
                // Stays unknown on any exception and on any response code other than 200 or 400.
                RequestStatus status = RequestStatus.unknown;
                try
                {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
    
                    urlConnection.setRequestProperty("timestamp", timeStamp);
                    urlConnection.setRequestProperty("hmac", hmac);

                    urlConnection.setRequestProperty("X-Integration", getIntegrationHeader());

                    urlConnection.setDoOutput(true);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(paramString.getBytes());
                    outputStream.flush();

                    // Reading the response code completes the request and waits for the server's
                    // reply.
                    int responseCode = urlConnection.getResponseCode();
                    String responseString;
                    if (responseCode == 200)
                    {
                        status = RequestStatus.success;
                        SydalioLog.debug("uploadAllKeysWithTag finished OK");
                    }
                    else if (responseCode == 400)
                    {
                        // A 400 response is treated as a read-only branch, and no body is read.
                        status = RequestStatus.readOnly;
                        SydalioLog.error("Failed to upload string ids with tag. The current branch is set to read-only.");
                    }
                    else {
                        SydalioLog.error("Failed to uploadAllKeysWithTag!");
                        // parse response
                        StringBuilder sb = new StringBuilder();
                        // error responses deliver their body through the error stream
                        InputStream errorStream = urlConnection.getErrorStream();
                        // The error stream can be null, and then the normal input stream is read
                        // instead.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : urlConnection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        responseString = sb.toString();

                        // A body that cannot be parsed is only logged. The status remains unknown
                        // either way.
                        JSONObject errorJSON = null;
                        try {
                            errorJSON = new JSONObject(responseString);
                        } catch (Exception e) {
                            SydalioLog.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                        }
                        if (errorJSON == null) {
                            // Parsing to JSON failed.
                            SydalioLog.error("Error 167 - Failed to parse json response. (%s)", responseString);
                        } else {
                            String errorMessage = null;
                            try {
                                errorMessage = errorJSON.getString("message");
                            } catch (JSONException e) {
                                SydalioLog.debug("Error doesn't contain a message. (%s)", responseString);
                            }
                            SydalioLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage == null) ? "No message found" : errorMessage, responseCode);
                        }
                    }
                }
                catch (MalformedURLException e) {
                    SydalioLog.error("Error 169 - MalformedURLException %s", e, e);
                }
                catch (IOException e) {
                    SydalioLog.error("Error 170 - IOException %s", e, e);
                }
                catch (Exception e) {
                    SydalioLog.error("Error 171d - Exception %s", e, e);
                }
                finally {
                    // The callback is posted here in every case, including after exceptions, so
                    // callers always get exactly one result.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    final RequestStatus finalStatus = status;
                    // Posting with a delay of 0 queues the callback on the handler's thread
                    // instead of running it on the worker.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(finalStatus);
                        }
                    },0);
                    
                }
            }
        });
        executor.shutdown();

    }
}
