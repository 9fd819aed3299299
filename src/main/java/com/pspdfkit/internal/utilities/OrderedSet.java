package com.pspdfkit.internal.utilities;

import androidx.annotation.IntRange;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list which keeps values in insertion order. Adding a value through {@link #add(Object)} that is already present removes the earlier
 * occurrence, so the newly added value takes the last position in the sequence.
 * <p>
 * This implementation is not synchronized. If multiple threads access a set concurrently, and at least one of the threads modifies the set, it <em>must</em> be synchronized
 * externally.
 */

public class OrderedSet<E> extends ArrayList<E> implements Cloneable, Serializable {

    public OrderedSet() {
        super();
    }

    public OrderedSet(@IntRange(from = 0) int size) {
        super(size);
    }

    @Override
    public boolean add(E object) {
        // Removes the earlier equal element first: [a, b, c] then add(a) gives [b, c, a]. Other
        // ArrayList mutators are not overridden and insert as-is.
        super.remove(object);
        return super.add(object);
    }
}
