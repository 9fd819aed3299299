/*
 * Holds an annotation's properties as int-keyed values and records which keys were changed
 * locally, so that only those changes are pushed to the native annotation. Writes through put mark
 * the key dirty, set the modified flag and notify an optional listener, except while
 * syncPropertiesFromNativeAnnotation is filling the map from native data.
 * syncPropertiesToNativeAnnotation serialises the dirty state into two flatbuffers, hands them to
 * the annotation provider, stores the values it returns and clears the dirty set. Null is never
 * stored: putting null removes the key, so a non-null lookup means the key is present.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;
import com.pspdfkit.internal.utilities.OrderedSet;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

public final class AnnotationPropertyMap {
    private static final int DIRTY_FIELDS_INITIAL_SIZE = 50;
    /**
     * When true, toString prints the names from AnnotationPropertyConstants.friendlyName instead
     * of the raw int keys.
     */
    private static boolean logPropertyNames = false;
    @NonNull
    private final OrderedSet<Integer> dirtyFields;
    /**
     * Unlike dirtyFields, this survives a push to native and is reset only by clearModified, so it
     * answers whether the map was ever edited.
     */
    private boolean isModified;
    /**
     * True only for the duration of syncPropertiesFromNativeAnnotation; while set, writes neither
     * mark keys dirty nor reach the listener.
     */
    private boolean isUpdatingFromNative;
    @Nullable
    private OnPropertyChangeListener propertyChangeListener;
    @NonNull
    private final SparseArrayCompat<Object> propertiesMap;

    public interface OnPropertyChangeListener {
        /**
         * Receives the key, the old value and the new value; old is null when a key is added and
         * new is null when it is removed.
         */
        void onPropertyChanged(int i, @Nullable Object obj, @Nullable Object obj2);
    }

    public AnnotationPropertyMap() {
        this.propertiesMap = new SparseArrayCompat<>();
        this.dirtyFields = new OrderedSet<>(50);
        this.isModified = false;
    }

    /**
     * Only keys present in the second map are visited, so a key that exists only in the first map
     * produces no callback. Example: old has keys 3 and 5, new has only 5, so at most key 5 is
     * reported.
     */
    private void compareMapsForPropertyChanges(@NonNull AnnotationPropertyMap annotationPropertyMap, @NonNull AnnotationPropertyMap annotationPropertyMap2) {
        if (this.propertyChangeListener == null || this.isUpdatingFromNative) {
            return;
        }
        for (int i = 0; i < annotationPropertyMap2.propertiesMap.size(); i++) {
            int iKeyAt = annotationPropertyMap2.propertiesMap.keyAt(i);
            Object objGet = annotationPropertyMap.propertiesMap.get(iKeyAt);
            Object objGet2 = annotationPropertyMap2.propertiesMap.get(iKeyAt);
            // Reference comparison, so an equal but distinct value object, such as a second boxed
            // Float with the same value, is still reported as a change.
            if (objGet != objGet2) {
                this.propertyChangeListener.onPropertyChanged(iKeyAt, objGet, objGet2);
            }
        }
    }

    private String propertiesToString() {
        int size = this.propertiesMap.size();
        if (!logPropertyNames || size <= 0) {
            return this.propertiesMap.toString();
        }
        // Rough capacity of 28 characters per entry to avoid repeated growth of the builder.
        StringBuilder sb = new StringBuilder(size * 28);
        sb.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            int iKeyAt = this.propertiesMap.keyAt(i);
            sb.append(AnnotationPropertyConstants.friendlyName(iKeyAt));
            sb.append('=');
            sb.append(this.propertiesMap.valueAt(i));
        }
        sb.append('}');
        return sb.toString();
    }

    private synchronized void putValueOrRemoveIfNull(int i, @Nullable Object obj) {
        Object objGet = this.propertiesMap.get(i);
        // When both the old and the new value are null nothing happens at all: the key is not
        // marked dirty and the listener is not called.
        if (objGet != null || obj != null) {
            if (obj == null) {
                this.propertiesMap.remove(i);
            } else {
                this.propertiesMap.put(i, obj);
            }
            if (!this.isUpdatingFromNative) {
                this.dirtyFields.add(Integer.valueOf(i));
                this.isModified = true;
                OnPropertyChangeListener onPropertyChangeListener = this.propertyChangeListener;
                // Putting the very same instance again still marks the key dirty but does not
                // notify the listener.
                if (onPropertyChangeListener != null && objGet != obj) {
                    onPropertyChangeListener.onPropertyChanged(i, objGet, obj);
                }
            }
        }
    }

    public synchronized void clearModified() {
        this.dirtyFields.clear();
        this.isModified = false;
    }

    public synchronized boolean containsKey(int i) {
        // Works as a presence test because null values are never stored.
        return this.propertiesMap.get(i) != null;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(obj, null);
    }

    @Nullable
    public synchronized <T> T get(int i, @NonNull Class<T> cls) {
        Object objGet = this.propertiesMap.get(i);
        if (objGet == null) {
            return null;
        }
        if (cls.isInstance(objGet)) {
            return cls.cast(objGet);
        }
        throw new IllegalArgumentException("Property with key " + i + " is not a " + cls.getName());
    }

    @Nullable
    public Boolean getBoolean(int i) {
        return get(i, Boolean.class);
    }

    @Nullable
    public Date getDate(int i) {
        return get(i, Date.class);
    }

    @NonNull
    public OrderedSet<Integer> getDirtyFields() {
        return this.dirtyFields;
    }

    @Nullable
    public Float getFloat(int i) {
        return get(i, Float.class);
    }

    @Nullable
    public Integer getInteger(int i) {
        return get(i, Integer.class);
    }

    @Nullable
    public String getString(int i) {
        return get(i, String.class);
    }

    @Override
    public int hashCode() {
        // Iterates in the sparse array's ascending key order, so two maps with equal keys and
        // values give the same hash, consistent with equals when no keys are ignored.
        int iHashCode = 0;
        for (int i = 0; i < this.propertiesMap.size(); i++) {
            iHashCode = (iHashCode * 37) + this.propertiesMap.keyAt(i);
            int iHashCode2 = this.propertiesMap.valueAt(i) == null ? 0 : this.propertiesMap.valueAt(i).hashCode();
            iHashCode = (iHashCode * 37) + iHashCode2;
        }
        return iHashCode;
    }

    public synchronized boolean isDirty() {
        return !this.dirtyFields.isEmpty();
    }

    public void put(int i, @Nullable Date date) {
        // A new ImmutableDate is stored in place of the caller's Date instance; null removes the
        // key like any other null put.
        putValueOrRemoveIfNull(i, date == null ? null : new ImmutableDate(date));
    }

    public synchronized void removeKey(int i) {
        // Removes the key and forgets it was dirty, without notifying the listener or touching the
        // modified flag, so the removal itself is never pushed to native.
        this.propertiesMap.remove(i);
        this.dirtyFields.remove(Integer.valueOf(i));
    }

    public void setOnPropertyChangeListener(@Nullable OnPropertyChangeListener onPropertyChangeListener) {
        this.propertyChangeListener = onPropertyChangeListener;
    }

    public synchronized void setProperties(@NonNull AnnotationPropertyMap annotationPropertyMap) {
        // The listener is called before the copy, while the old values are still in place. The
        // copied values are not marked dirty, so this adopts another map's state without
        // scheduling a native write.
        compareMapsForPropertyChanges(this, annotationPropertyMap);
        this.propertiesMap.clear();
        for (int i = 0; i < annotationPropertyMap.propertiesMap.size(); i++) {
            int iKeyAt = annotationPropertyMap.propertiesMap.keyAt(i);
            this.propertiesMap.put(iKeyAt, annotationPropertyMap.propertiesMap.get(iKeyAt));
        }
    }

    public synchronized void setPropertiesDirty(@NonNull AnnotationPropertyMap annotationPropertyMap) {
        compareMapsForPropertyChanges(this, annotationPropertyMap);
        this.propertiesMap.clear();
        // Only keys present in the source become dirty; keys that were here before and are dropped
        // by clear are not recorded, and an empty source leaves isModified unchanged.
        for (int i = 0; i < annotationPropertyMap.propertiesMap.size(); i++) {
            int iKeyAt = annotationPropertyMap.propertiesMap.keyAt(i);
            this.propertiesMap.put(iKeyAt, annotationPropertyMap.propertiesMap.get(iKeyAt));
            this.dirtyFields.add(Integer.valueOf(iKeyAt));
            this.isModified = true;
        }
    }

    public synchronized void setPropertyDirty(int i) {
        this.dirtyFields.add(Integer.valueOf(i));
        this.isModified = true;
    }

    public synchronized void syncPropertiesFromNativeAnnotation(@NonNull NativeAnnotationManager nativeAnnotationManager, @NonNull NativeAnnotation nativeAnnotation) {
        // The flag is reset in finally so that a failing fetch or parse does not leave the map
        // permanently ignoring local edits.
        this.isUpdatingFromNative = true;
        try {
            byte[] properties = nativeAnnotationManager.getProperties(nativeAnnotation);
            if (properties == null) {
                throw new PSPDFKitException(String.format("Couldn't fetch properties for annotation %s: %s", nativeAnnotation, nativeAnnotation.getAnnotationId()));
            }
            // Values written into this map during this call arrive while isUpdatingFromNative is
            // set, so they are neither marked dirty nor reported to the listener.
            AnnotationFlatbufferReader.readFrom(AnnotationProperties.getRootAsAnnotationProperties(ByteBuffer.wrap(properties))).writeTo(this);
        } finally {
            this.isUpdatingFromNative = false;
        }
    }

    public boolean syncPropertiesToNativeAnnotation(@NonNull AnnotationProviderImpl annotationProviderImpl, @NonNull NativeAnnotation nativeAnnotation) {
        // Locks the provider first and then this map, so other code locking both needs the same
        // order to avoid deadlock.
        synchronized (annotationProviderImpl) {
            synchronized (this) {
                // Returns false without touching the native side or checking the license when
                // nothing changed.
                if (this.dirtyFields.isEmpty()) {
                    return false;
                }
                if (!Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense()) {
                    throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
                }
                // Two separate buffers are built from the same map state: one describing deleted
                // properties and one describing updated ones; the provider receives the updated
                // buffer first in its argument list.
                FlatBufferBuilder flatBufferBuilder = new FlatBufferBuilder();
                flatBufferBuilder.finish(AnnotationFlatbufferWriter.readFrom(this).writeDeletedPropertiesTo(flatBufferBuilder));
                FlatBufferBuilder flatBufferBuilder2 = new FlatBufferBuilder();
                flatBufferBuilder2.finish(AnnotationFlatbufferWriter.readFrom(this).writeUpdatedPropertiesTo(flatBufferBuilder2));
                byte[] bArrSizedByteArray = flatBufferBuilder2.sizedByteArray();
                RectF propertiesImpl = annotationProviderImpl.setProperties(nativeAnnotation, bArrSizedByteArray, flatBufferBuilder.sizedByteArray());
                // The rectangle returned by the provider is stored under key 9 and the current
                // time under key 8 directly in the array, so neither becomes dirty nor reaches the
                // listener.
                if (propertiesImpl != null) {
                    this.propertiesMap.put(9, propertiesImpl);
                }
                this.propertiesMap.put(8, new Date());
                // Only the dirty set is cleared; wasModified keeps returning true afterwards.
                this.dirtyFields.clear();
                return true;
            }
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "AnnotationPropertyMap{" + propertiesToString() + "}";
    }

    public synchronized boolean wasModified() {
        return this.isModified;
    }

    public AnnotationPropertyMap(@NonNull OnPropertyChangeListener onPropertyChangeListener) {
        this();
        this.propertyChangeListener = onPropertyChangeListener;
    }

    /**
     * Keys in the given set are skipped when comparing values, but the entry counts must still
     * match. Example: with set {8}, two maps differing only in the value at key 8 are equal, while
     * one lacking key 8 altogether is not.
     */
    public boolean equals(Object obj, @Nullable Set<Integer> set) {
        int i = 0;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnotationPropertyMap)) {
            return false;
        }
        AnnotationPropertyMap annotationPropertyMap = (AnnotationPropertyMap) obj;
        if (this.propertiesMap.size() != annotationPropertyMap.propertiesMap.size()) {
            return false;
        }
        while (i < this.propertiesMap.size()) {
            int iKeyAt = this.propertiesMap.keyAt(i);
            // Identical references short-circuit; otherwise values are compared with equals.
            if ((set == null || !set.contains(Integer.valueOf(iKeyAt))) && this.propertiesMap.get(iKeyAt) != annotationPropertyMap.propertiesMap.get(iKeyAt)) {
                if (this.propertiesMap.get(iKeyAt) == null && annotationPropertyMap.propertiesMap.get(iKeyAt) != null) {
                    return false;
                }
                if (!this.propertiesMap.get(iKeyAt).equals(annotationPropertyMap.propertiesMap.get(iKeyAt))) {
                    return false;
                }
            }
            i++;
        }
        return true;
    }

    @NonNull
    public Boolean getBoolean(int i, boolean z) {
        return get(i, Boolean.class, Boolean.valueOf(z));
    }

    @NonNull
    public Date getDate(int i, @NonNull Date date) {
        return get(i, Date.class, date);
    }

    @NonNull
    public Float getFloat(int i, float f) {
        return get(i, Float.class, Float.valueOf(f));
    }

    @NonNull
    public Integer getInteger(int i, int i2) {
        return get(i, Integer.class, Integer.valueOf(i2));
    }

    @NonNull
    public String getString(int i, @NonNull String str) {
        return get(i, String.class, str);
    }

    public void put(int i, @Nullable Object obj) {
        putValueOrRemoveIfNull(i, obj);
    }

    /**
     * Adopts the given array and set as they are instead of copying them.
     */
    private AnnotationPropertyMap(@NonNull SparseArrayCompat<Object> sparseArrayCompat, @NonNull OrderedSet<Integer> orderedSet, boolean z) {
        this.propertiesMap = sparseArrayCompat;
        this.dirtyFields = orderedSet;
        this.isModified = z;
    }

    public AnnotationPropertyMap(@NonNull AnnotationPropertyMap annotationPropertyMap) {
        // The copy starts clean: no dirty keys, not modified and no listener. clone copies only
        // the sparse array, so the value objects are shared with the source map.
        this.propertiesMap = annotationPropertyMap.propertiesMap.clone();
        this.dirtyFields = new OrderedSet<>(50);
        this.isModified = false;
    }

    @NonNull
    public synchronized <T> T get(int i, @NonNull Class<T> cls, @NonNull T t) {
        Object objGet = this.propertiesMap.get(i);
        if (objGet == null) {
            return t;
        }
        if (cls.isInstance(objGet)) {
            return cls.cast(objGet);
        }
        throw new IllegalArgumentException("Property with key " + i + " is not a " + cls.getName());
    }
}
