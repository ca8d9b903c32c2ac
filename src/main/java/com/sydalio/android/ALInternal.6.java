/*
 * Builds one translation update request, sends it to the host, and hands a successful response to
 * the local database. update2 checks its preconditions and wraps all the work in a Runnable, which
 * runs on a background task or on the calling thread depending on runAsync. The job picks groups
 * and languages and records the stored version of each pair. It then chooses GET, with the JSON in
 * the query, or POST, with the JSON as the body, and signs that JSON with an HMAC keyed by the
 * database secret. After a 200 response the job may switch capture off, upload screenshots or
 * start one follow-up update for newly available languages. Shared static flags steer these
 * choices, and the callback hears the outcome from the last request in such a chain.
 */
package com.sydalio.android;

import android.view.MotionEvent;
import androidx.annotation.Nullable;

import com.sydalio.android.util.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance settings (app key, device helper, async switch) next to static switches that
 * are read from every instance.
 */
class ALInternal {
    public String appKey;
    /**
     * Starts as null; nothing in update2 reads it, so any user must handle the unset case.
     */
    public static SydalioScreenshotInterface screenshotInterface = null;
    public static boolean active = true;
    public static boolean enabled2 = true;
    public static boolean enabled3 = true;
    /**
     * When true, update2 only builds the job and posts it. When false, the job runs inside the
     * synchronized update2, so the caller blocks for the whole network round trip and holds the
     * instance lock while it waits.
     */
    public boolean runAsync = true;
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";
    public static final String PREFERENCES_FILE = ".SydalioPreferences";
    public static final long INTERNAL_VERSION = 9L;
    public static final String SAMPLE_STRING_ID = "mealSwap.error.chatText";
    public static final Boolean DEFAULT_SETTING = Boolean.TRUE;
    public boolean convertPlaceholders = false;
    /**
     * update2 refuses to start while this is null, because the job resolves languages and reads
     * device languages through the device helper.
     */
    @Nullable
    public ALDeviceUtil deviceUtil;

    /**
     * Starts out empty, and a WeakReference never keeps its object alive, so every get() may
     * return null and callers must check for that.
     */
    public WeakReference<Object> contextRef = new WeakReference<>(null);

    public interface TouchHandler {
        void onTouchEvent(MotionEvent event);

        boolean isActive();
    }

    /**
     * Preconditions are an initialized database and a non-null deviceUtil. Null or empty groups
     * and languages fall back to the stored update lists, a non-empty missingStrings forces a
     * POST, and uploadAllowed allows at most one follow-up request. The lock covers only building
     * and posting the job unless runAsync is false.
     */
    public final synchronized void update2(final Database database, final List<String> groups, final List<String> languages, @Nullable final Map<String, Map<String, String>> missingStrings, final String host_url, final Boolean uploadAllowed, SydalioCallback callback) {
        // Failing the precondition reports false to the callback at once, on the calling thread,
        // before any job is created.
        if (database == null || !database.isInitialized() || deviceUtil == null) {
            SydalioLog.info("update called when database is not initiated!");
            if(callback != null) {
                callback.onLocalizeFinished(false);
            }
            return;
        }
        SydalioLog.verbose("update called with parameters groups: %s and languages: %s", groups, languages);

        // The anonymous job keeps its own callback field, which shadows the parameter. setCallback
        // returns this so that it can be chained onto the constructor, and run() always reports
        // through that field.
        Runnable postTask = new Runnable() {
            public SydalioCallback callback;

            public Runnable setCallback(SydalioCallback callback) {
                this.callback = callback;
                return this;
            }

            @Override
            public void run() {
                // Explicit groups win over the stored update groups, and "main" is always
                // appended. For example, ["g1"] becomes ["g1","main"]. If "main" is already in the
                // list it appears twice, which is harmless because the version map below is keyed
                // by group.
                List<String> groupsToUse = new ArrayList<String>();
                if (groups != null && groups.size() > 0) {
                    groupsToUse.addAll(groups);
                } else if (getUpdateGroups(ALInternal.this) != null) {
                    groupsToUse.addAll(getUpdateGroups(ALInternal.this));
                }
                groupsToUse.add("main");

                Set<String> languagesToUse;
                // The device helper resolves the language list, whether it comes from the caller
                // or from the stored update languages.
                if (languages != null && languages.size() > 0) {
                    languagesToUse = deviceUtil(ALInternal.this).resolveLanguages(database, languages);
                } else {
                    languagesToUse = deviceUtil(ALInternal.this).resolveLanguages(database, getUpdateLanguages(ALInternal.this));
                }
                ArrayList<String> inDraftLanguages = new ArrayList<>();
                // Outside capture mode, only languages the database reports as available are
                // requested. The rest are kept for a later check. For example, {de, fr} with fr
                // unavailable requests {de} and keeps [fr].
                if (!isCaptureEnabled()) {
                    HashSet<String> languagesOnServer = new HashSet<>();
                    for (String lang : languagesToUse) {
                        if (database.isLanguageAvailable(lang)) {
                            languagesOnServer.add(lang);
                        } else {
                            inDraftLanguages.add(lang);
                        }
                    }
                    languagesToUse = languagesOnServer;
                }
                SydalioLog.debug("update will execute with groups: %s and languages: %s", groupsToUse, languagesToUse);
                Map<String, Object> data = new HashMap<String, Object>();
                Map<String, Object> requestedData = new HashMap<String, Object>();
                boolean isGETAllowed = true;
                // Missing strings force a POST. Each language's map becomes a nested JSON object
                // with null values sent as "", and that language is added to the request. For
                // example, {"en":{"k":null}} becomes {"en":{"k":""}} and adds "en".
                if (missingStrings != null && missingStrings.size() > 0) {
                    isGETAllowed = false;
                    JSONObject missingMap = new JSONObject();
                    try {
                        for (Map.Entry<String, Map<String, String>> entry : missingStrings.entrySet()) {
                            Map<String, String> tempMap = entry.getValue();
                            JSONObject jsonMap = new JSONObject();
                            for (Map.Entry<String, String> entryInner : tempMap.entrySet()) {
                                jsonMap.put(entryInner.getKey(), entryInner.getValue() != null ? entryInner.getValue() : "");
                            }
                            missingMap.put(entry.getKey(), jsonMap);
                            if (!languagesToUse.contains(entry.getKey())) {
                                languagesToUse.add(entry.getKey());
                                SydalioLog.debug("Add missing string lang which was not requested = " + entry.getKey());
                            }
                        }
                    } catch (JSONException e) {
                        SydalioLog.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                    }
                    data.put("missingEntries", missingMap);
                    SydalioLog.debug("missing json %s", missingMap);
                }

                // Builds language → group → version. For example, with {de}, [g1, main] and stored
                // versions 5 and 7 the result is {"de":{"g1":5,"main":7}}. In capture mode every
                // version is sent as 0 instead.
                for (String language : languagesToUse) {
                    Map<String, Integer> requestedGroups = new HashMap<String, Integer>();
                    for (String group : groupsToUse) {
                        Integer lastVersion = 0;
                        if (!isCaptureEnabled()) {
                            lastVersion = database.getGroupVersion(group, language);
                        }
                        requestedGroups.put(group, lastVersion);
                    }
                    requestedData.put(language, requestedGroups);
                }
                data.put("requestedData", requestedData);
                // Even without missing strings, a host that fails the host check while uploads are
                // allowed forces a POST.
                if (checkUploadAllowed(ALInternal.this) && !checkHostAllowed(ALInternal.this, host_url)) isGETAllowed = false;

                // Capture mode asks for drafts, and that flag exists only in a POST body, so GET
                // is turned off.
                if (isCaptureEnabled()) {
                    data.put("returnDraft", true);
                    isGETAllowed = false;
                }

                // Only a POST carries device details in the body. The GET path sends the same
                // values as request headers further down.
                if (!isGETAllowed) {
                    data.put("deviceModel", ALDeviceUtil.deviceModel);
                    data.put("genuine", ALDeviceUtil.genuine);
                    data.put("platform", ALDeviceUtil.platform);
                    data.put("operatingSystem", ALDeviceUtil.operatingSystem);
                    data.put("bundleIdentifier", ALDeviceUtil.bundleIdentifier);
                    data.put("bundleVersion", ALDeviceUtil.bundleVersion);
                    data.put("did", ALDeviceUtil.did);
                    if (deviceUtil(ALInternal.this) != null) {
                        data.put("deviceLanguage", deviceUtil(ALInternal.this).getDeviceLanguage());
                        data.put("deviceLanguageLong", deviceUtil(ALInternal.this).getDeviceLanguageLong());
                    }
                    data.put("deviceLocale", ALDeviceUtil.deviceLocale);
                    data.put("sdkVersion", Sydalio.sdkVersion());
                }

                // The branch id is added to the path only when isReady() holds.
                String urlString = host_url + "/v4/mobile-apps/sdk/" + getDatabase(ALInternal.this).getAppId();
                if (isReady()) {
                    urlString += "/branch/" + database.getBranchId();
                }
                // Converts data to JSON. Lists keep only their String items. A HashMap keeps only
                // its String keys whose values are HashMaps, and from those only String keys with
                // Integer values, which matches the shape of requestedData. Other values, such as
                // missingMap or the Boolean flag, are put in unchanged.
                JSONObject obj = new JSONObject();
                for (String key : data.keySet()) {
                    try {
                        Object rmap = data.get(key);
                        if (rmap instanceof List) {
                            JSONArray rset = new JSONArray();
                            for (Object o : (Collection) rmap) {
                                if (o instanceof String) {
                                    rset.put(o);
                                }
                            }
                            rmap = rset;
                        } else if (rmap instanceof HashMap) {
                            JSONObject rset = new JSONObject();
                            for (Object o : ((HashMap) rmap).keySet()) {
                                if (o instanceof String) {
                                    if (((HashMap) rmap).get(o) instanceof HashMap) {
                                        JSONObject row = new JSONObject();
                                        for (Object _key : ((HashMap) ((HashMap) rmap).get(o)).keySet()) {
                                            if (_key instanceof String) {
                                                if (((HashMap) ((HashMap) rmap).get(o)).get(_key) instanceof Integer) {
                                                    row.put((String) _key, ((HashMap) ((HashMap) rmap).get(o)).get(_key));
                                                }
                                            }
                                        }
                                        rset.put((String) o, row);
                                    }

                                }
                            }
                            rmap = rset;
                        }
                        obj.put(key, rmap);
                    } catch (JSONException e) {
                        SydalioLog.error("Error 165 - Error creating JSONObject" , e.getLocalizedMessage(), e);
                    }
                }

                // Re-inserts the language keys of requestedData in sorted order, so the same
                // languages always serialize in the same order. Only this level is sorted; group
                // keys and top-level keys are not reordered here.
                try {
                    JSONObject innerObj = obj.getJSONObject("requestedData");
                    ArrayList<String> list = new ArrayList();
                    Iterator iterator = innerObj.keys();
                    while(iterator.hasNext()){
                        list.add(iterator.next().toString());
                    }
                    Collections.sort(list);
                    JSONObject ret = new JSONObject();
                    for (String key : list) {
                        ret.put(key, innerObj.get(key));
                    }
                    obj.put("requestedData", ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This one string is both signed and sent, as the query or the body, so any change
                // to obj after this point would break the match with the HMAC. The signed text
                // wraps params in the same constant on both sides that is also sent as the
                // timestamp header.
                String params = obj.toString();
                String hmac = ALDeviceUtil.hmac("213374411" + params + "213374411", getDatabase(ALInternal.this).getSecret());

                HttpURLConnection httpURLConnection = null;
                boolean success = false;
                // cleared when a follow-up update takes over reporting to the callback
                boolean notifyCallback = true;
                // Stays -1 until a response code arrives, so failures before that point log a
                // status of -1.
                int status = -1;
                try {
                    try {
                        if (isGETAllowed) {
                            // On GET the whole JSON is URL-encoded as UTF-8 into one query
                            // parameter.
                            urlString += "?params=" + URLEncoder.encode(params, "UTF-8");
                        }

                        URL url = new URL(urlString);
                        SydalioLog.debug("sydalio host url '%s'", urlString);

                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod(isGETAllowed ? "GET" : "POST");
                        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.setRequestProperty("timestamp", "213374411");
                        httpURLConnection.setRequestProperty("hmac", hmac);
                        httpURLConnection.setRequestProperty("lastversion", Integer.toString(getDatabase(ALInternal.this).getLastVersion()));
                        if (!isGETAllowed) {

                            httpURLConnection.setRequestProperty("X-Integration", getSyncManager(ALInternal.this).getIntegration());

                            httpURLConnection.setDoOutput(true);
                            // The length and the written bytes both come from params.getBytes()
                            // with the same default charset, so the declared length matches the
                            // body.
                            httpURLConnection.setFixedLengthStreamingMode(params.getBytes().length);
                            OutputStream postStream = httpURLConnection.getOutputStream();
                            postStream.write(params.getBytes());
                            postStream.flush();
                        } else {
                            // GET requests carry the device info as headers instead of in the body
                            httpURLConnection.setRequestProperty("deviceModel", ALDeviceUtil.deviceModel);
                            httpURLConnection.setRequestProperty("genuine", ALDeviceUtil.genuine);
                            httpURLConnection.setRequestProperty("platform", ALDeviceUtil.platform);
                            httpURLConnection.setRequestProperty("operatingSystem", ALDeviceUtil.operatingSystem);
                            httpURLConnection.setRequestProperty("bundleIdentifier", ALDeviceUtil.bundleIdentifier);
                            httpURLConnection.setRequestProperty("bundleVersion", ALDeviceUtil.bundleVersion);
                            httpURLConnection.setRequestProperty("did", ALDeviceUtil.did);
                            httpURLConnection.setRequestProperty("deviceLanguage", deviceUtil(ALInternal.this).getDeviceLanguage());
                            httpURLConnection.setRequestProperty("deviceLanguageLong", deviceUtil(ALInternal.this).getDeviceLanguageLong());
                            httpURLConnection.setRequestProperty("deviceLocale", ALDeviceUtil.deviceLocale);
                            httpURLConnection.setRequestProperty("sdkVersion", Sydalio.sdkVersion());
                        }

                        // getResponseCode sends the request and waits for the response, so most
                        // connection errors surface here as an IOException.
                        status = httpURLConnection.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            JsonReader jsonReader = null;
                            // The body is unzipped only when the Content-Encoding header is
                            // exactly "gzip". Anything else is read as plain UTF-8.
                            if (httpURLConnection.getContentEncoding() != null && httpURLConnection.getContentEncoding().equals("gzip")) {
                                GZIPInputStream is = new GZIPInputStream(httpURLConnection.getInputStream());
                                jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                            } else {
                                jsonReader = new JsonReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                            }
                            // The callback's success value is the result of importResponse, not
                            // the HTTP status alone.
                            success = getDatabase(ALInternal.this).importResponse(jsonReader);
                            if (success) {
                                SydalioLog.verbose("Response content length (in Bytes): %d", jsonReader.getBytesRead());
                                // A successful draft fetch switches capture off again unless the
                                // overlay is enabled, and the state is then reset.
                                if (isCaptureEnabled() && !isOverlayEnabled()) {
                                    setCaptureEnabledFor(ALInternal.this, false);
                                    resetState(ALInternal.this);
                                }
                                // Settings are refreshed only after a POST.
                                if(!isGETAllowed) {
                                    refreshSettings(ALInternal.this);
                                }
                            }

                            // Debug mode acts once per 200 response: it is switched off before
                            // screenshots are uploaded through the translator and a new
                            // TranslationSender, even if the import failed.
                            if (isDebugEnabled()) {
                                setDebugEnabled(false);

                                List<Object> senders = new ArrayList<Object>();
                                senders.add(getTranslator(ALInternal.this));
                                senders.add(new TranslationSender(null, getStringsConfig(ALInternal.this), deviceUtil(ALInternal.this), getSyncManager(ALInternal.this)));
                                uploadScreenshotList(ALInternal.this, senders, null);
                            }

                            // Languages that were unavailable before the import are checked again.
                            // If any of them is available now, a second update is started for
                            // those languages only, with the stored groups, and uploadAllowed is
                            // FALSE so the chain stops there. For example, [fr] that becomes
                            // available leads to one more request for fr. The callback passes to
                            // that request and this job stays silent. When runAsync is false the
                            // nested call runs on the same thread; Java locks are reentrant, so
                            // this does not deadlock.
                            if(uploadAllowed) {
                                ArrayList<String> uploadAllowedList = new ArrayList();
                                for(String lang : inDraftLanguages) {
                                    if(database.isLanguageAvailable(lang)) {
                                        uploadAllowedList.add(lang);
                                    }
                                }
                                if(!uploadAllowedList.isEmpty()) {
                                    notifyCallback = false;
                                    update2(database, null, uploadAllowedList, null, host_url, Boolean.FALSE, callback);
                                }
                            }
                        } else {
                            // Reads the error stream, or the normal stream if there is none, and
                            // tries to log the server's "message" field. Reading the normal stream
                            // after an error status can itself throw an IOException, which is
                            // handled by the outer catch.
                            StringBuilder buffer = new StringBuilder();
                            InputStream errorStream = httpURLConnection.getErrorStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : httpURLConnection.getInputStream()));
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                            }
                            String finalResponse = buffer.toString();
                            httpURLConnection.disconnect();
                            JSONObject responseJSON = null;
                            try {
                                responseJSON = new JSONObject(finalResponse);
                            } catch (Exception e) {
                                SydalioLog.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), status, e);
                            }
                            if (responseJSON != null) {
                                String errorMessage = null;
                                try {
                                    errorMessage = responseJSON.getString("message");
                                } catch (JSONException e) {
                                    SydalioLog.debug("Error doesn't contain a message. (%s, StatusCode = %d)", finalResponse, status);
                                }
                                if (errorMessage == null) {
                                    errorMessage = "No message found";
                                }
                                SydalioLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMessage, status);
                            } else {
                                SydalioLog.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", finalResponse, status);
                            }
                        }
                        // Runs after both the 200 and the error branch; on any exception above,
                        // this line is skipped.
                        httpURLConnection.disconnect();
                    } catch (MalformedURLException e) {
                        SydalioLog.error("Error 169 - MalformedURLException %s - StatusCode %d", e, status, e);
                    } catch (IOException e) {
                        SydalioLog.error("Error 170 - IOException %s - StatusCode %d", e, status, e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        SydalioLog.error("Error 171a - Exception %s - StatusCode %d", e, status, e);
                    }
                } finally {
                    // Runs on every path unless the callback was handed to a follow-up update.
                    // When isEnabled() holds, the overlay is disallowed and a log line is written
                    // before the callback hears the result.
                    if (notifyCallback) {
                        if (isEnabled()) {
                            setOverlayAllowed(false);
                            SydalioLog.info("%sinitialized!", success ? "successfully " : "");
                        }
                        if(callback != null) {
                            callback.onLocalizeFinished(success);
                        }
                    }
                }
            }
        }.setCallback(callback);
        // Chooses between posting the job and running it right away, under the lock of this
        // synchronized method.
        if (runAsync) {
            postToBackground(postTask);
        } else {
            postTask.run();
        }
    }

}
