/*
 * Wraps a native key-value record of document data with typed accessors for strings, ints, floats
 * and lists of each, plus key listing and clearing. Every method is synchronized on the instance,
 * so calls through one wrapper never interleave. Every method that takes a key checks it for null
 * before the native record is touched. The scalar getters without a default delegate to overloads
 * that fall back to zero when the native getter returns null.
 */
package com.pspdfkit.internal.document.datastore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeDocumentData;
import com.pspdfkit.internal.jni.NativeDocumentDataStore;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.List;

public class DocumentData {
    @NonNull
    private final NativeDocumentDataStore nativeDataStore;
    @NonNull
    private final NativeDocumentData nativeData;

    public DocumentData(@NonNull NativeDocumentDataStore nativeDocumentDataStore, @NonNull NativeDocumentData nativeDocumentData) {
        this.nativeDataStore = nativeDocumentDataStore;
        this.nativeData = nativeDocumentData;
    }

    public synchronized void clear() {
        this.nativeData.clear();
    }

    public synchronized void clearValue(@NonNull String key) {
        // A null key is rejected here, before the native record is touched.
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.clearKey(key);
    }

    public synchronized float getFloat(@NonNull String key) {
        // An absent value reads as 0.0f, which looks the same as a stored zero; callers who need
        // to tell them apart can pass their own default to the two-argument overload.
        return getFloat(key, 0.0f);
    }

    @Nullable
    public synchronized List<Float> getFloatList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getFloatList(key);
    }

    public synchronized int getInt(@NonNull String key) {
        // As with getFloat, an absent value reads as 0, which looks the same as a stored zero.
        return getInt(key, 0);
    }

    @Nullable
    public synchronized List<Integer> getIntList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getIntList(key);
    }

    @NonNull
    public synchronized List<String> getKeys() {
        // This method takes no key and does no precondition check; it returns whatever key list
        // the native record reports.
        return this.nativeData.getKeys();
    }

    @Nullable
    public synchronized String getString(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getString(key);
    }

    @Nullable
    public synchronized List<String> getStringList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getStringList(key);
    }

    public synchronized void putFloat(@NonNull String key, float value) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putFloat(key, value);
    }

    public synchronized void putFloatList(@NonNull String key, @Nullable List<Float> list) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The list goes through the ArrayList conversion helper before the native call, as in the
        // other two list setters.
        this.nativeData.putFloatList(key, Utilities.listToArrayList(list));
    }

    public synchronized void putInt(@NonNull String key, int value) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putInt(key, value);
    }

    public synchronized void putIntList(@NonNull String key, @Nullable List<Integer> list) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putIntList(key, Utilities.listToArrayList(list));
    }

    public synchronized void putString(@NonNull String key, @Nullable String value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The value is annotated nullable and is passed on unchecked; only the key is validated.
        this.nativeData.putString(key, value);
    }

    public synchronized void putStringList(@NonNull String key, @Nullable List<String> list) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putStringList(key, Utilities.listToArrayList(list));
    }

    public synchronized float getFloat(@NonNull String key, float defaultValue) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The native getter returns a boxed Float, so a missing entry comes back as null rather
        // than as a number.
        Float value = this.nativeData.getFloat(key);
        // When the boxed value is null, defaultValue is returned; for example, an unset key with
        // default 1.5f yields 1.5f.
        return value != null ? value.floatValue() : defaultValue;
    }

    public synchronized int getInt(@NonNull String key, int defaultValue) {
        Preconditions.requireArgumentNotNull(key, "key");
        Integer value = this.nativeData.getInt(key);
        // The same null-to-default fallback as getFloat applies here for boxed Integer values.
        return value != null ? value.intValue() : defaultValue;
    }
}
