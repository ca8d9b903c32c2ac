/*
 * Implements `ResourceProvider` by resolving resources, package names and strings from loosely
 * typed candidates: a Context, Resources, a platform or androidx Fragment, a TypedArray, or any
 * object with a matching `getString` method. One Context and one Resources are cached. Once they
 * are set, `resolveContext` and `resolveResources` return the cached values and ignore the
 * candidate. Lookups by name turn the name into an id through the cached Resources, so they return
 * null until some context has been supplied. The `ContextAttachable` listener is told when a
 * context is first cached without override.
 */
package com.sydalio.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class ResourceHelper implements ResourceProvider {

    /**
     * Set through `setContext`; in non-override mode it holds the application context unless an
     * `Application` was passed.
     */
    public Context context = null;
    public Resources resources = null;
    /**
     * Set when a resolve or reflection method receives a non-null candidate while nothing is
     * cached; `wasAccessed` reports it.
     */
    public boolean hasBeenUsed = false;
    public final ContextAttachable listener;
    public final SdkVersionProvider sdkVersion;

    public ResourceHelper(final ContextAttachable provider) {
        listener = provider;
        // The other constructor accepts any `SdkVersionProvider`; its value decides whether
        // platform Fragments are read.
        sdkVersion = new AndroidSdkVersionProvider();
    }

    public ResourceHelper(final ContextAttachable provider, final SdkVersionProvider sdkVersionProvider) {
        listener = provider;
        sdkVersion = sdkVersionProvider;
    }

    @Override
    public int getResourceId(String resourceName, String resourceType, String resourcePackage) {
        // Look up the id in the app's resources
        if (resources == null) { return -1; }

        // `getIdentifier` returns 0 when no match exists; this is mapped to -1 so that callers can
        // test `id > 0`.
        int id = resources.getIdentifier(resourceName, resourceType, resourcePackage);
        if (id == 0) { return -1; }

        // To prevent cases where the resource name is a number and mistaken as an id
        try {
            // Example: the name "2131230720" yielding id 2131230720 parses to the same number, so
            // the lookup reports -1.
            int result = Integer.parseInt(resourceName);
            if (result == id) { return -1; }
        } catch (NumberFormatException nfe) {}

        return id;
    }

    @SuppressLint("NewApi")
    @Nullable
    public final Context resolveContext(Object candidate) {
        // A cached context always wins, so once one is set the candidate is never examined.
        if(context != null) return context;
        if(candidate == null) return null;

        hasBeenUsed = true;

        if(candidate instanceof Context) {
            // A Context candidate is returned without being cached, unlike the Fragment branches
            // below.
            return (Context) candidate;
        }

        Context context = null;

        // The platform `Fragment.getContext()` is only used from API 23. On older versions such a
        // fragment falls through to the androidx check and yields null.
        if(candidate instanceof Fragment && sdkVersion.getSdkVersion() >= 23) {
            context = ((Fragment) candidate).getContext();
        } else if(candidate instanceof androidx.fragment.app.Fragment) {
            context = ((androidx.fragment.app.Fragment) candidate).getContext();
        } else {
            return null;
        }

        // A detached fragment gives a null context, which `initialize` only logs; null is then
        // returned.
        initialize(context);
        return context;
    }

    @SuppressLint("NewApi")
    @Nullable
    public final Resources resolveResources(Object candidate) {
        if(resources != null) return resources;
        if(candidate == null) return null;

        hasBeenUsed = true;

        if(candidate instanceof Resources) {
            // A Resources candidate is returned without caching anything, since no context can be
            // derived from it.
            return (Resources) candidate;
        }

        if(candidate instanceof Context) {
            Context context = (Context) candidate;
            initialize(context);
            return context.getResources();
        }

        if(candidate instanceof Fragment && sdkVersion.getSdkVersion() >= 23) {
            Fragment fragment = (Fragment) candidate;
            initialize(fragment.getContext());
            return fragment.getResources();
        }

        if(candidate instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) candidate;
            initialize(fragment.getContext());
            return fragment.getResources();
        }

        return null;
    }

    @Override
    @Nullable
    public String getPackageName(@Nullable Context context) {
        // The cached context takes precedence over the argument. Otherwise the argument is cached
        // through `initialize` and its own package name is returned.
        if(this.context != null) {
            context = this.context;
        } else if(context != null) {
            initialize(context);
        } else {
            return null;
        }

        return context.getPackageName();
    }

    @Nullable
    @Override
    public String getResourceEntryName(@Nullable Object candidate, int id) {
        Resources resources = resolveResources(candidate);
        if (resources == null) {
            SydalioLog.debug("getResourceEntryName no resources found.");
            return null;
        }

        return resources.getResourceEntryName(id);
    }

    @Override
    public @Nullable String getStringById(@Nullable Object candidate, int id) {
        Resources resources = resolveResources(candidate);
        if (resources == null) {
            // With nothing cached and no Context or Fragment to read, the candidate itself is
            // tried, for example a TypedArray. A null candidate yields null.
            return getStringViaReflection(candidate, id);
        }

        return resources.getString(id);
     }

    @Override
    public @Nullable String getPackageNameOf(@Nullable Object candidate) {
        Context context = resolveContext(candidate);
        return getPackageName(context);
    }

    /**
     * Retrieves a string from an arbitrary object by calling its getString method.
     * TypedArray is read directly; any other object that is neither a Context nor
     * Resources but still holds a getString method is called via reflection.
     *
     * The use of the reflection path is logged as a warning so that support for
     * such classes can be added.
     *
     * @param source Object holding a getString method
     * @param id Parameter for getString
     * @param args Arguments for getString
     * @return Result of calling getString via reflection
     */
    @Nullable
    public final String getStringViaReflection(@Nullable Object source, int id, Object... args) {
        if(source == null) return null;

        hasBeenUsed = true;

        if(source instanceof TypedArray) {
            return ((TypedArray) source).getString(id);
        }

        SydalioLog.warn("Warning 22 - getString fallback via reflection. Please contact Sydalio support.");

        try {
            Class<?> clazz = source.getClass();
            Method method;
            // Varargs compile to an `Object[]` parameter, so the two-argument lookup uses
            // `Object[].class` and `args` is passed as that one array. Any failure, such as no
            // such method, an invocation error or a non-String result, ends at the catch and
            // returns null.
            if(args != null && args.length != 0) {
                method = clazz.getMethod("getString", int.class, Object[].class);
                return (String) method.invoke(source, id, args);
            } else {
                method = clazz.getMethod("getString", int.class);
                return (String) method.invoke(source, id);
            }
        } catch(Exception ignored) { }

        return null;
    }

    @Override
    public boolean hasContext() {
        return (this.context != null);
    }

    /**
     * Android context related methods. It's okay if these return null or false
     * in case we don't have a context.
     */
    @Override
    @Nullable
    public  String getDefaultPackageName() {
        // Passing null means only the cached context is used, so the result is null until one has
        // been set.
        return getPackageName(null);
    }

    @Override
    public boolean hasResources() {
        return (resources != null);
    }

    @Override
    public @Nullable Context getContext() {
        return context;
    }

    @Override
    public boolean wasAccessed() {
        return hasBeenUsed;
    }

    @Override
    public @Nullable  String getQuantityString(Object target, int id, int quantity, Object... values) {
        Resources resources = resolveResources(target);
        if(resources == null) return null;

        // A null or empty `values` selects the overload that takes no format arguments.
        if(values != null && values.length > 0) {
            return resources.getQuantityString(id, quantity, values);
        } else {
            return resources.getQuantityString(id, quantity);
        }
    }

    @Override
    public void initialize(@Nullable final Context context) {
        // Never replaces an existing context; `setContext` with override is needed for that.
        setContext(context, false);
    }

    @Override
    public String getPluralString(Object candidate, String resourceName, int resourceId, int quantity, Object... values) {
        try {
            // A non-positive id triggers a lookup by name among "plurals". If the name is unknown
            // or no Resources are cached, `getResourceId` returns -1, the next check fails, and
            // null is returned. Example: id 0 with an unknown name gives -1 and then null.
            if (resourceId <= 0) {
                resourceId = getResourceId(resourceName, "plurals", getPackageNameOf(candidate));
            }
            if (resourceId > 0) {
                return getQuantityString(candidate, resourceId, quantity, values);
            }
        } catch(Exception ignored) {}

        return null;
    }

    @Override
    @Nullable
    public String getStringFromContext(@Nullable Context context,
                                       int resourceId) {
        Resources resources = null;
        if(context != null) {
            this.initialize(context);
            // The context is cached if none exists yet, but this lookup uses the passed context's
            // own resources.
            resources = context.getResources();
        }
        return this.getStringFromResources(resources, resourceId);
    }

    @Override
    @Nullable
    public String getStringFromResources(@Nullable Resources resources,
                                         int resourceId) {
        return getResourceEntryName(resources, resourceId);
    }

    @Override
    @Nullable
    public String getStringByIdOnly(int resourceId) {
        // A null candidate means only the cached Resources can be used; without them the result is
        // null.
        return getResourceEntryName(null, resourceId);
    }

    @Override
    @Nullable
    public String[] getStringArray(@Nullable Object candidate, int resourceId) {
        Resources resources = resolveResources(candidate);
        if(resources != null) {
            return resources.getStringArray(resourceId);
        }

        // Without Resources, a non-null candidate is asked for a `getStringArray(int)` method
        // through reflection; any failure returns null.
        if(candidate == null) return null;
        hasBeenUsed = true;

        try {
            Class<?> cls = candidate.getClass();
            Method method = cls.getMethod("getStringArray", int.class);
            return (String[]) method.invoke(candidate, resourceId);
        } catch(Exception ignored) { }

        return null;
    }

    @Override
    public String[] getStringArrayByName(@Nullable Object candidate, String resourceName, int resourceId) {
        try {
            if(resourceId <= 0) {
                resourceId = getResourceId(resourceName, "array", getPackageNameOf(candidate));
            }
            if(resourceId > 0) {
                return getStringArray(candidate, resourceId);
            }
        } catch (Exception ignored) { }

        return null;
    }

    @Override
    @Nullable
    public String getFormattedString(@Nullable Object candidate, int resourceId, Object... args) {
        Resources resources = resolveResources(candidate);
        if(resources == null) {
            return getStringViaReflection(candidate, resourceId, args);
        }

        // Empty or null args call the plain `getString`, so no formatting is attempted.
        if(args != null && args.length > 0) {
            return resources.getString(resourceId, args);
        } else {
            return resources.getString(resourceId);
        }
    }

    @Override
    @Nullable
    public String getFormattedStringByName(@Nullable Object candidate, String resourceName, int resourceId, Object... args) {
        try {
            if(resourceId <= 0) {
                resourceId = getResourceId(resourceName, "string", getPackageNameOf(candidate));
            }
            if(resourceId > 0) {
                return getFormattedString(candidate, resourceId, args);
            }
        } catch (Exception ignored) { }
        return null;
    }

    @Override
    public void setContext(@Nullable Context context, boolean override) {
        // With override, both fields are replaced by the given context as is, without switching to
        // the application context and without notifying the listener. Without override, only the
        // first context is cached and reported. Missing resources are then filled from the cached
        // context, not from the argument.
        if(context == null) {
            SydalioLog.debug("The given context was null.");
            return;
        }

        if(override) {
            this.context = context;
            resources = context.getResources();
        } else {
            if(this.context == null) {
                if(!(context instanceof Application)) {
                    // Caches the application-wide context rather than, for example, a short-lived
                    // Activity passed in.
                    context = context.getApplicationContext();
                }
                this.context = context;
                SydalioLog.debug("Context set.");
                if(this.listener != null) {
                    this.listener.attach(context);
                }
            }
            if(resources == null) {
                // Uses `this.context`, which is non-null here because it was either already cached
                // or set just above.
                resources = this.context.getResources();
                SydalioLog.debug("Resources set.");
            }
        }
    }
}
