/*
 * Declares the resource access the SDK goes through: resource ids and entry names, plain,
 * formatted, plural and array strings, and the context it holds. Most getters are marked nullable;
 * getPluralString and getStringArrayByName are not, and they take both a resource name and an id.
 * initialize and setContext supply the context, and hasContext, hasResources and wasAccessed
 * report on the provider's state.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;

/**
 * The SDK's access to the app's context and resources; ResourceHelper is the implementation. The
 * lookups take any object a caller holds (Context, Resources, Fragment ...) as the candidate.
 */
public interface ResourceProvider {
    int getResourceId(String resourceName, String resourceType, String resourcePackage);

    @Nullable
    String getPackageName(@Nullable Context context);

    @Nullable
    String getResourceEntryName(@Nullable Object candidate, int id);

    @Nullable
    String getStringById(@Nullable Object candidate, int id);

    @Nullable
    String getPackageNameOf(@Nullable Object candidate);

    boolean hasContext();

    @Nullable
    String getDefaultPackageName();

    boolean hasResources();

    @Nullable
    Context getContext();

    boolean wasAccessed();

    @Nullable
    String getQuantityString(Object target, int id, int quantity, Object... values);

    void initialize(@Nullable Context context);

    String getPluralString(Object candidate, String resourceName, int resourceId, int quantity, Object... values);

    @Nullable
    String getStringFromContext(@Nullable Context context, int resourceId);

    @Nullable
    String getStringFromResources(@Nullable Resources resources, int resourceId);

    @Nullable
    String getStringByIdOnly(int resourceId);

    @Nullable
    String[] getStringArray(@Nullable Object candidate, int resourceId);

    String[] getStringArrayByName(@Nullable Object candidate, String resourceName, int resourceId);

    @Nullable
    String getFormattedString(@Nullable Object candidate, int resourceId, Object... args);

    @Nullable
    String getFormattedStringByName(@Nullable Object candidate, String resourceName, int resourceId, Object... args);

    void setContext(@Nullable Context context, boolean override);
}
