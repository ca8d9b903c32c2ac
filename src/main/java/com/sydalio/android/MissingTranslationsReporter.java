/*
 * Collects string values seen while resources are resolved and queues those that differ from both
 * the reference and default translations. onResource, onArrayResource and onPluralResource each
 * get a value, apply a cached override, filter it against the maps from onTranslations and pass
 * survivors to storeMissingEntry; onKeyValue passes its value after connection and language
 * checks. storeMissingEntry validates the key and adds it once per language to the timer's pending
 * map. A new entry starts a ten-second MissingTranslationsTimer, whose send snapshots pending into
 * a TranslationRequest run by the KeyUploader. onTranslations must run before any resource
 * callback, since the maps it sets start null.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MissingTranslationsReporter implements ResourceCallback {
    /**
     * Countdown length in ms before the timer's onFinish sends; scheduleSend starts it from the
     * full 10 s.
     */
    public static final long SEND_DELAY_MS = 10000L;
    /**
     * Keys whose UTF-8 encoding exceeds this many bytes are dropped by storeMissingEntry with an
     * error log.
     */
    public static final int MAX_KEY_BYTES = 997;
    /**
     * Byte threshold for the warning given when a key equals its own value; it never blocks
     * storing.
     */
    public static final int MAX_RECOMMENDED_KEY_LENGTH = 20;

    public final Options ui;
    public final SyncState settings;
    public final SettingsSource collector;
    public final ALDeviceUtil deviceUtil;
    @Nullable
    public StringResolver overlayDelegate;

    /**
     * When true, addListener sends a queued batch at once instead of waiting for the countdown.
     */
    public final boolean sendImmediately;
    public final MissingTranslationsTimer sendTimer;
    public final KeyUploader storage;

    /**
     * Per package name, the last value recorded for each key by the resourceType == null branches;
     * the non-null branches skip a value equal to it. Each onTranslations call replaces it with an
     * empty map.
     */
    public HashMap<String, HashMap<String, String>> storedEntries;
    /**
     * Key to value maps from onTranslations; a key absent from either counts as "".
     */
    public Map<String, String> defaultValues;
    public Map<String, String> referenceValues;

    /**
     * The timer holds a single callback, so a later addListener replaces the forwarding set by an
     * earlier one.
     */
    @Override
    public void addListener(Listener listener) {
        if (this.sendTimer.isQueued()) {
            sendTimer.setCallback(new MissingTranslationsTimer.ResultCallback2() {
                @Override
                public void onResult(RequestStatus requestStatus) {
                    listener.onEvent(requestStatus);
                }
            });
            // Cancelling first stops the countdown's onFinish from sending the same batch again.
            if (this.sendImmediately) {
                this.sendTimer.cancel();
                this.sendTimer.send();
            }
        } else {
            // With nothing queued, the listener is answered at once and the uploader is not
            // contacted.
            listener.onEvent(RequestStatus.noRequestSent);
        }

    }

    @Override
    public boolean shouldSkip() {
        return true;
    }

    @Override
    public void onTranslations(Map<String, String> defaultValues, Map<String, String> referenceValues) {
        // A fresh storedEntries means the k1 comparison only sees values recorded after these maps
        // arrived.
        this.storedEntries = new HashMap();
        this.defaultValues = defaultValues;
        this.referenceValues = referenceValues;
    }

    public void setDelegate(StringResolver delegate) {
        this.overlayDelegate = delegate;
    }

    /**
     * hasSdkTranslation is true when a delegate is set and reports a translation for this name and
     * locale; with a non-null resourceType that ends the call.
     */
    @Override
    public void onResource(Context context, String language, String locale, String package_name, String resourceType, String name, Integer id, Resources resources) {
        if (!this.shouldCollect()) {
            return;
        }
        String translation = "";
        boolean hasSdkTranslation = this.overlayDelegate != null && overlayDelegate.hasTranslationIn(context,  name, locale);
        if (hasSdkTranslation && resourceType != null) {
            return;
        }
        try {
            // If the id does not resolve, a warning is logged and translation stays "", which
            // passes the filter below only when both reference and default are non-empty.
            translation = resources.getString(id);
        } catch (Resources.NotFoundException exception) {
            SydalioLog.warn(exception.toString());
            SydalioLog.warn("Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s", name, id, locale, exception.getMessage());
        }

        // A non-null value from ALDeviceUtil.lookupCachedValue replaces the resolved string.
        String hasher_value = ALDeviceUtil.lookupCachedValue(locale, name, collector.getBaseLanguage());
        if (hasher_value != null) {
            translation = hasher_value;
        }
        String k1;
        String k2;
        String reference = "";
        String referenceTranslation = referenceValues.get(name);
        String deviceTranslation = defaultValues.get(name);
        HashMap<String, String> stored_entry = storedEntries.get(package_name);
        // The package map is created on first use; a new map has no earlier value, so k1 becomes
        // "".
        if (stored_entry == null) {
            stored_entry = new HashMap();
            storedEntries.put(package_name, stored_entry);
            k1 = null;
        } else {
            k1 = stored_entry.get(name);
        }
        if (k1 == null) {
            k1 = "";
        }
        if (referenceTranslation == null) {
            referenceTranslation = "";
        }
        k2 = referenceTranslation;
        if (deviceTranslation == null) {
            deviceTranslation = "";
        }
        // When locale equals the collector's base language, reference and default are both "", so
        // every non-empty value counts as changed.
        if (locale.contentEquals(collector.getBaseLanguage())) {
            deviceTranslation = "";
        } else {
            reference = k2;
        }


        // Example with locale "de" and base "en", reference "Hello", default "Hallo": translation
        // "Hallo" matches the default and is ignored, while "Guten Tag" differs from both and
        // continues.
        if (!translation.contentEquals(reference) && !translation.contentEquals(deviceTranslation)) {
            // resourceType null: the value is recorded before the hasSdkTranslation check, so a
            // delegate-covered string is remembered but not queued. Non-null: a value equal to the
            // recorded k1 is not queued again. Either way an unsupported name returns first.
            if (resourceType == null) {
                if (!deviceUtil.isSupportedLanguage(name)) {
                    return;
                }
                stored_entry.put(name, translation);
                if (hasSdkTranslation) {
                    return;
                }
            } else {
                if (translation.contentEquals(k1) || !deviceUtil.isSupportedLanguage(name)) {
                    return;
                }
            }
            // The pending map is keyed by language, not locale.
            storeMissingEntry(language, name, translation);
        }
    }

    /**
     * Runs the same filter as onResource for one array element, keyed by key; the element's value
     * comes in as a parameter instead of being read by resource id.
     */
    @Override
    public void onArrayResource(Context context, String language, String locale, String package_name, String resourceType, String name, String key, String value, Integer resourceId, Resources resources) {
        if (!this.shouldCollect())
            return;
        String translation = "";
        boolean hasSdkTranslation = this.overlayDelegate != null && overlayDelegate.hasTranslationIn(context,  key, locale);

        if (hasSdkTranslation && resourceType != null) {
            return;
        }

        String hasher_value = ALDeviceUtil.lookupCachedValue(locale, key, collector.getBaseLanguage());
        if (hasher_value != null) {
            translation = hasher_value;
        } else {
            translation = value;
        }

        String k1;
        String reference = "";
        String referenceTranslation = referenceValues.get(key);
        String deviceTranslation = defaultValues.get(key);
        HashMap<String, String> stored_entry = storedEntries.get(package_name);
        if (stored_entry == null) {
            stored_entry = new HashMap();
            storedEntries.put(package_name, stored_entry);
            k1 = null;
        } else {
            // The previous value is looked up by key, the same key it is recorded under.
            k1 = stored_entry.get(key);
        }
        if (k1 == null) {
            k1 = "";
        }
        if (referenceTranslation == null) {
            referenceTranslation = "";
        }
        if (deviceTranslation == null) {
            deviceTranslation = "";
        }

        if (locale.contentEquals(collector.getBaseLanguage())) {
            deviceTranslation = "";
        } else {
            reference = referenceTranslation;
        }


        // The null check covers a null element value without a cached override; such a value is
        // never recorded or queued.
        if (translation != null && !translation.contentEquals(reference) && !translation.contentEquals(deviceTranslation)) {
            if (resourceType == null) {
                if (!deviceUtil.isSupportedLanguage(name)) {
                    return;
                }
                stored_entry.put(key, translation);
                if (hasSdkTranslation) {
                    return;
                }
            } else {
                if (translation.contentEquals(k1) || !deviceUtil.isSupportedLanguage(name)) {
                    return;
                }
            }
            storeMissingEntry(language, key, translation);
        }
    }

    /**
     * Runs the same filter as onResource for one plural form, keyed by key and written as early
     * returns.
     */
    @Override
    public void onPluralResource(Context context, String language, String locale, String package_name, String resourceType, String name, Integer resourceId, String key, Integer quantity, Resources resources) {
        if (!this.shouldCollect()) {
            return;
        }
        String translation = "";
        boolean hasSdkTranslation = this.overlayDelegate != null && overlayDelegate.hasTranslationIn(context,  key, locale);
        if (hasSdkTranslation && resourceType != null) {
            return;
        }
        String reference = "";
        try {
            // Resolves the form for this quantity; on failure, translation stays "".
            translation = resources.getQuantityString(resourceId, quantity);
        } catch (Resources.NotFoundException exception) {
            SydalioLog.warn(exception.toString());
            SydalioLog.warn("Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s", name, resourceId, locale, exception.getMessage());
        }
        String hasher_value = ALDeviceUtil.lookupCachedValue(locale, key, collector.getBaseLanguage());
        if (hasher_value != null) {
            translation = hasher_value;
        }

        String k1;
        String k2;
        String referenceTranslation = referenceValues.get(key);
        String deviceTranslation = defaultValues.get(key);
        HashMap<String, String> stored_entry = storedEntries.get(package_name);
        if (stored_entry == null) {
            stored_entry = new HashMap();
            storedEntries.put(package_name, stored_entry);
            k1 = null;
        } else {
            k1 = stored_entry.get(key);
        }
        if (k1 == null) {
            k1 = "";
        }
        if (referenceTranslation == null) {
            referenceTranslation = "";
        }
        k2 = referenceTranslation;
        if (deviceTranslation == null) {
            deviceTranslation = "";
        }

        if (locale.contentEquals(collector.getBaseLanguage())) {
            deviceTranslation = "";
        } else {
            reference = k2;
        }

        // A value equal to the effective reference or default ends the call.
        if (translation.contentEquals(reference) || translation.contentEquals(deviceTranslation)) {
            return;
        }

        if (resourceType == null) {
            if (!deviceUtil.isSupportedLanguage(name)) {
                return;
            }
            stored_entry.put(key, translation);
            if (hasSdkTranslation) {
                return;
            }
        } else {
            if (translation.contentEquals(k1) || !deviceUtil.isSupportedLanguage(name)) {
                return;
            }
        }
        storeMissingEntry(language, key, translation);

    }

    @Override
    public void onKeyValue(String language, String key, @Nullable String vaue) {
        if(!this.shouldCollect()) {
            return;
        }
        // When settings.pending is true the isSupportedLanguage check is skipped; a connected
        // collector that has the language is still required.
        if (!this.settings.pending && !deviceUtil.isSupportedLanguage(key)) {
            return;
        }
        if (!collector.isConnected()) {
            return;
        }
        if (!collector.hasLanguage(language))
            return;
        // The value may be null and is stored as-is; storeMissingEntry rejects only null or empty
        // keys.
        storeMissingEntry(language, key, vaue);
    }

    public MissingTranslationsReporter(Options ui, SyncState settings, SettingsSource collector, ALDeviceUtil deviceUtil, StringResolver delegate, KeyUploader storage, boolean sendImmediately) {
        this.ui = ui;
        this.settings = settings;
        this.collector = collector;
        this.deviceUtil = deviceUtil;
        this.overlayDelegate = delegate;
        this.storage = storage;
        this.sendImmediately = sendImmediately;
        // The timer receives the same KeyUploader and owns the pending map shared by
        // addEntryIfAbsent and send.
        this.sendTimer = new MissingTranslationsTimer(SEND_DELAY_MS, storage);
    }

    /**
     * Synchronized on this reporter. While a send is queued it returns false and leaves the
     * running countdown alone, so entries arriving in that window join the same batch. cancel
     * before start makes the countdown run the full SEND_DELAY_MS.
     */
    public final synchronized boolean scheduleSend() {
        SydalioLog.debug("Queue send missing Translations.");
        if (this.sendTimer.isQueued()) {
            SydalioLog.warn("Already queued...");
            return false;
        }
        this.sendTimer.setQueued(true);
        this.sendTimer.cancel();
        this.sendTimer.start();
        return true;
    }

    public final void storeMissingEntry(String language, String missingKey, String initialValue) {
        // Null keys are ignored silently; an empty key throws RuntimeException when
        // settings.enabled and is only skipped with a warning otherwise.
        if (missingKey == null) {
            return;
        } else if (missingKey.isEmpty()) {
            if (this.settings.enabled) {
                String errorMsg = String.format("The key with the value: '%s' for the language '%s' is empty. Contact Sydalio support for more information.", initialValue, language);
                throw new RuntimeException(errorMsg);
            } else {
                SydalioLog.warn("The key with the value: '%s' for the language '%s' is empty. Skipped for missing string upload.", initialValue, language);
                return;
            }
        } else {
            try {
                // Length is counted in UTF-8 bytes, not chars: 400 two-byte characters give 800
                // bytes and pass, while 500 give 1000 and are dropped.
                int keyBytesCount = missingKey.getBytes("UTF-8").length;

                if (keyBytesCount > MAX_KEY_BYTES) {
                    SydalioLog.error("You are using an ID that is to large to be uploaded to Sydalio since the maximum ID length is %d Bytes while yours is %d. Please shorten the ID: %s", MAX_KEY_BYTES, keyBytesCount, missingKey);
                    return;
                }

                // Example: key and value both "Please enter your password" (26 bytes) trigger the
                // warning, but the entry is still stored.
                if (missingKey.equals(initialValue) && keyBytesCount > MAX_RECOMMENDED_KEY_LENGTH)  {
                    SydalioLog.warn("Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. Please consider using a shorter key for this text", missingKey);
                }


            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                e.printStackTrace();
            }

            // Only the platform line separator is stripped: "a\nb" becomes "ab" where the
            // separator is "\n". A key made only of separators is dropped.
            String lineseparator = System.getProperty("line.separator");
            if (missingKey.contains(lineseparator)) {
                missingKey = missingKey.replace(lineseparator, "");
                if (missingKey.isEmpty()) {
                    SydalioLog.warn("storeMissingEntry key %s only consists of a new line, this is not supported", missingKey);
                    return;
                } else {
                    SydalioLog.warn("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", missingKey);
                }
            }

            // Only a key not yet pending for this language schedules a send; repeats are dropped,
            // and the first value is kept.
            boolean keyDidNotExist = this.addEntryIfAbsent(language, missingKey, initialValue);
            if (keyDidNotExist) {
                SydalioLog.debug("storeMissingEntry storing now : language %s, key %s, value %s, collect : %s", language, missingKey, initialValue, this.collector.isConnected());
                scheduleSend();
            }
        }

    }

    /**
     * Pending is language to key to value; the language map is created on demand.
     */
    public final boolean addEntryIfAbsent(String language, String missingKey, String initialValue) {
        Map<String, String> stringStringMap = this.sendTimer.getPending().get(language);
        if (stringStringMap == null) {
            stringStringMap = new HashMap();
            this.sendTimer.getPending().put(language, stringStringMap);
        }

        // containsKey is used rather than a null check, so a key stored with a null value still
        // counts as present.
        if (!stringStringMap.containsKey(missingKey)) {
            stringStringMap.put(missingKey, initialValue);
            return true;
        } else {
            return false;
        }
    }

    public final boolean shouldCollect() {
        // Collection runs when ui.enabled is set or deviceUtil.isDebuggerConnected is true; every
        // callback returns early otherwise.
        return this.ui.enabled || this.deviceUtil.isDebuggerConnected();
    }

    /**
     * Holds the pending batch and the queued flag; the countdown's onFinish triggers send, and its
     * one-second onTick does nothing.
     */
    public static class MissingTranslationsTimer extends CountDownTimer {
        public final Map<String, Map<String, String>> pending = new HashMap<>();
        public final KeyUploader uploader;
        @Nullable
        public ResultCallback2 callback;

        /**
         * Set by scheduleSend and reset at the end of every send, including one with nothing
         * pending.
         */
        public boolean queued = false;

        public MissingTranslationsTimer(long sendDelay, KeyUploader storage) {
            super(sendDelay, 1000L);
            this.uploader = storage;
        }

        public boolean isQueued() {
            return queued;
        }

        public boolean setQueued(boolean queued) {
            this.queued = queued;
            return queued;
        }

        public void send() {
            int count;
            // The count and the later copy are taken under the pending lock; entries added after
            // the copy stay in pending, because a success removes only the copied keys.
            synchronized (pending) {
                count = pending.size();
            }

            // With nothing pending, no request is built and the callback is not invoked.
            if (count > 0) {
                SydalioLog.debug("Send missing Translations.");
                TranslationRequest request = new TranslationRequest();
                final Map<String, Map<String, String>> sent = new HashMap<>();
                synchronized (pending) {
                    for (Map.Entry<String, Map<String, String>> entry : pending.entrySet()) {
                        // Each language map is copied, so the request does not see later changes
                        // to pending.
                        sent.put(entry.getKey(), new HashMap<>(entry.getValue()));
                    }
                }
                request.translations = sent;

                request.callback = new Request.RequestCallback() {
                    @Override
                    public void onResult(RequestStatus requestStatus) {
                        // Sent entries are removed from pending only on success, so after a failure
                        // they are sent with the next upload.
                        if (requestStatus == RequestStatus.success) {
                            synchronized (getPending()) {
                                SydalioLog.info("Updated missing Translations.");
                                for (Map.Entry<String, Map<String, String>> entry : sent.entrySet()) {
                                    Map<String, String> languageMap = getPending().get(entry.getKey());
                                    if (languageMap != null) {
                                        languageMap.keySet().removeAll(entry.getValue().keySet());
                                        // Empty language maps are removed, so count is 0 after a
                                        // fully successful send.
                                        if (languageMap.isEmpty()) {
                                            getPending().remove(entry.getKey());
                                        }
                                    }
                                }
                            }
                        }

                        // The callback is read when the result arrives, so the one installed last
                        // by addListener gets it, whatever the status.
                        ResultCallback2 updateCallback = getCallback();
                        if (updateCallback != null) {
                            updateCallback.onResult(requestStatus);
                        }
                    }
                };

                this.uploader.runTask(request);
            }
            // queued is cleared after runTask returns, whatever the result, so the next new entry
            // can start another countdown.
            this.queued = false;
        }

        public interface ResultCallback2 {
            void onResult(RequestStatus requestStatus);
        }

        public Map<String, Map<String, String>> getPending() {
            return pending;
        }

        public @Nullable
        ResultCallback2 getCallback() {
            return callback;
        }

        public void setCallback(@Nullable ResultCallback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            this.send();
        }
    }
}
