/*
 * Collects the app's string, plural and string-array resources, feeds them to ResourceCallback
 * instances, then reports one combined status. It finds the generated R$string, R$plurals and
 * R$array classes of packageName by reflection unless they were passed in. It builds two
 * key-to-text maps, one from the base-language resources and one from the empty-tag resources, and
 * hands both to every callback. It then walks each asset locale that the SettingsSource supports
 * with a locale-aware ResourceFieldVisitor. Finally each callback gets a listener that counts down
 * a shared latch, and a background thread waits on that latch before posting the result through
 * the CompletionListener's Handler.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class MissingStringFiller {
    public final SettingsSource languageSupport;
    public final ALDeviceUtil deviceUtil;
    public final String packageName;
    public Class stringClass = null;
    public Class pluralsClass = null;
    public Class arrayClass = null;
    /**
     * Becomes true once any of the three R classes is known, whether passed in or loaded;
     * fillMissingStrings stops early while it is false.
     */
    public boolean resourcesFound = false;

    public MissingStringFiller(SettingsSource languageSupport, String packageName, ALDeviceUtil deviceUtil) {
        this.languageSupport = languageSupport;
        this.packageName = packageName;
        this.deviceUtil = deviceUtil;
    }

    public MissingStringFiller(SettingsSource languageSupport, String packageName, ALDeviceUtil deviceUtil,
                        @Nullable Class stringClass, @Nullable Class pluralsClass,
                        @Nullable Class arrayClass) {
        this(languageSupport, packageName, deviceUtil);
        this.stringClass = stringClass;
        this.pluralsClass = pluralsClass;
        this.arrayClass = arrayClass;
        if (stringClass != null || pluralsClass != null || arrayClass != null) {
            resourcesFound = true;
        }
    }

    /**
     * A missing class is ignored: the field keeps its previous value and resourcesFound is left as
     * it was. The plurals and string loaders below follow the same pattern.
     */
    public final void loadArrayClass() {
        try {
            arrayClass = Class.forName(packageName + ".R$array");
            resourcesFound = true;
        } catch (ClassNotFoundException e) {
        }
    }

    public final void loadPluralsClass() {
        try {
            pluralsClass = Class.forName(packageName + ".R$plurals");
            resourcesFound = true;
        } catch (ClassNotFoundException e) {
        }
    }

    public final void loadStringClass() {
        try {
            stringClass = Class.forName(packageName + ".R$string");
            resourcesFound = true;
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Needs the owner's Context. It returns without ever calling completionListener when the
     * context or packageName is null or no R class is found, so a caller waiting on the listener
     * gets no callback in those cases.
     */
    public void fillMissingStrings(final LocaleResources h,
                            List<ResourceCallback> callbacks,
                            @Nullable final CompletionListener completionListener) {
        Context ctx = h.owner.getContext();
        if (ctx == null) {
            SydalioLog.error("Error 185 - No context set. Can't loop through local strings.");
            return;
        }
        SydalioLog.debug("fillMissingStringsFromLocalStrings");
        SydalioLog.debug("base language %s", this.languageSupport.getBaseLanguage());

        if (packageName == null) {
            SydalioLog.debug("fillMissingStringsFromLocalStrings aborting - debugger connected %s ", deviceUtil != null
                    && deviceUtil.isDebuggerConnected());
            return;
        }

        // Only classes not supplied to the constructor are looked up, so a class passed in
        // explicitly is never replaced.
        if (stringClass == null) {
            loadStringClass();
        }

        if (pluralsClass == null) {
            loadPluralsClass();
        }

        if (arrayClass == null) {
            loadArrayClass();
        }

        // Getting past this point requires at least one of the three classes to exist.
        if (!resourcesFound) {
            SydalioLog.warn("Could not find any translatable Resources! You might need to check proguard settings in the Sydalio documentation.");
            return;
        }

        // resources for the base language
        Resources resources = h.resourcesForLanguage(languageSupport.getBaseLanguage());

        // Keys and texts from the base-language resources; this map is the first argument to
        // onTranslations.
        HashMap<String, String> defaultValues = new ResourceFieldVisitor(deviceUtil)
                .visitStrings(h.owner, resources,
                        stringClass)
                .visitPlurals(h.owner, resources,
                        pluralsClass)
                .visitStringArrays(h.owner, resources,
                        arrayClass).translations;

        // resources for default language
        Resources defResources = h.resourcesForLanguage("");

        // Built from resourcesForLanguage with an empty tag; this map is the second argument to
        // onTranslations.
        HashMap<String, String> langValues = new ResourceFieldVisitor(deviceUtil)
                .visitStrings(h.owner, defResources,
                        stringClass)
                .visitPlurals(h.owner, defResources,
                        pluralsClass)
                .visitStringArrays(h.owner, defResources,
                        arrayClass).translations;

        // Every callback receives both maps before any per-locale visit starts.
        for (ResourceCallback callback : callbacks) {
            callback.onTranslations(defaultValues, langValues);
        }

        // Only locales whose languageTag, the second element returned by splitLanguageTag, is
        // supported by the SettingsSource are visited.
        for (String lang : h.getLocales()) {
            String[] locParts = ALDeviceUtil.splitLanguageTag(lang);
            String language = locParts[0];
            String languageTag = locParts[1];
            String country = locParts[2];
            if (languageSupport.hasLanguage(languageTag)) {
                // Without a country part the tag is used directly as a Locale, so "de" becomes new
                // Locale("de"). Tags with a country go through ALDeviceUtil.parseLocale via
                // resourcesForLanguage.
                if(country == null) {
                    resources = h.resourcesForLocale(new Locale(lang));
                } else {
                    resources = h.resourcesForLanguage(lang);
                }

                SydalioLog.debug("going over local strings for locale : " + lang + " lang long: " + languageTag);
                // The visitor's return values are not read here; instead it is given the locale
                // parts and the callbacks.
                ResourceFieldVisitor frv = new ResourceFieldVisitor(deviceUtil,
                        lang, languageTag, language, country, callbacks);

                // Unlike the base-language visits above, each kind is visited only when its R
                // class is present.
                if (stringClass != null)
                    frv.visitStrings(ctx, resources, stringClass);
                if (pluralsClass != null)
                    frv.visitPlurals(ctx, resources,
                            pluralsClass);
                if (arrayClass != null)
                    frv.visitStringArrays(ctx, resources,
                            arrayClass);
            }
        }

        // One count per callback, so the notifier waits for that many events; with an empty list
        // the count starts at zero and the wait ends at once.
        final CountDownLatch latch = new CountDownLatch(callbacks.size());
        final AtomicReference<RequestStatus> result = new AtomicReference<>();

        for (ResourceCallback callback : callbacks) {
            callback.addListener(new ResourceCallback.Listener() {
                @Override
                public void onEvent(RequestStatus sourceStatus) {
                    // Keeps the first status, then lets any non-success status replace it. For
                    // example, success, then a non-success status X, then success leaves X;
                    // all-success leaves success.
                    RequestStatus lastStatus = result.get();
                    if (lastStatus == null || sourceStatus != RequestStatus.success) {
                        result.set(sourceStatus);
                    }
                    // Counting is per event, not per callback, so the latch tracks only the total
                    // number of events received.
                    latch.countDown();
                }
            });
        }
        if (completionListener != null) {
            // The wait runs on its own thread so this method returns without blocking; without a
            // listener no thread is started and the latch is never awaited.
            new Thread(new CompletionNotifier(this, latch, completionListener, result)).start();
        }
    }

    /**
     * Waits on the latch, then hands delivery to the listener's Handler, so onComplete runs on the
     * thread that Handler serves, not on the waiting thread.
     */
    private static class CompletionNotifier implements Runnable {
        private final CountDownLatch latch;
        private final CompletionListener listener;
        private final AtomicReference<RequestStatus> result;

        CompletionNotifier(MissingStringFiller outer, CountDownLatch latch, CompletionListener listener, AtomicReference<RequestStatus> result) {
            this.latch = latch;
            this.listener = listener;
            this.result = result;
        }

        @Override
        public void run() {
            try {
                // An interrupt ends the wait early; the listener is still notified, with whatever
                // status has been recorded so far.
                latch.await();
            } catch (InterruptedException ignored) {
            }
            listener.getHandler().post(new ListenerPoster(this));
        }

        private static class ListenerPoster implements Runnable {
            private final CompletionNotifier outer;

            private ListenerPoster(CompletionNotifier outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                // The status is read when this runs on the Handler's thread, not at the moment the
                // latch opened.
                outer.listener.onComplete(outer.result.get());
            }
        }
    }

    /**
     * getHandler decides which thread onComplete is called on.
     */
    public interface CompletionListener {
        Handler getHandler();

        void onComplete(@NonNull RequestStatus status);
    }

    /**
     * Binds a ResourceProvider to a base Resources object and derives per-locale Resources from
     * that object's configuration. When no Resources is given, the base is taken from the
     * provider's Context.
     */
    public static class LocaleResources {
        public final ResourceProvider owner;
        public final Resources resources;

        public LocaleResources(@NonNull ResourceProvider h) {
            this(h, null);
        }

        public LocaleResources(@NonNull ResourceProvider h, @Nullable Resources resources) {
            this.owner = h;
            if (resources == null) {
                // The one-argument constructor lands here, so the provider's Context must already
                // be available at construction.
                this.resources = h.getContext().getResources();
            } else {
                this.resources = resources;
            }
        }

        public Resources resourcesForLanguage(String lang) {
            Locale locale = ALDeviceUtil.parseLocale(lang);
            return resourcesForLocale(locale);
        }

        public Resources resourcesForLocale(Locale locale) {
            //Creates a copy of the configuration to keep the original one unchanged.
            Configuration tempConfiguration = new Configuration(resources.getConfiguration());
            ALDeviceUtil.applyLocale(tempConfiguration, locale);
            Context context = owner.getContext();
            // The returned Resources belong to a context built for the copied configuration, so
            // several locales can be resolved side by side without touching the base Resources.
            Context configContext = ALDeviceUtil.createConfigContextWith(context, null, tempConfiguration);
            return configContext.getResources();
        }

        /**
         * AssetManager.getLocales lists the locales for which the loaded resources provide values.
         */
        public String[] getLocales() {
            return resources.getAssets().getLocales();
        }
    }
}
