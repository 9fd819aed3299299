package com.pspdfkit.internal.utilities.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that is used to retrieve a list of objects page by page from the JNI side.
 */
public class NativeObjectPager<T> {

    /**
     * Objects stored by this pager.
     */
    @NonNull
    private final List<? extends T> objects;

    /**
     * Creates a new native object pager.
     *
     * @param objects The list of objects that is represented by this pager.
     */
    public NativeObjectPager(@NonNull final List<? extends T> objects) {
        this.objects = objects;
    }

    /**
     * The second argument is a count, not an end index. For example, get(10, 5) on 12 objects
     * returns indices 10 and 11.
     */
    @SuppressWarnings("unused")
    @NonNull
    public ArrayList<T> get(final int from, final int to) {
        // A negative count makes this capacity argument throw.
        final ArrayList<T> list = new ArrayList<>(to);

        final int size = size();
        for (int i = from; i < Math.min(from + to, size); i++) {
            list.add(objects.get(i));
        }
        return list;
    }

    public int size() {
        return objects.size();
    }
}
