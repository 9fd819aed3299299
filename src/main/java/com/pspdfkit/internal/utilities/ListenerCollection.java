/*
 * Keeps an ordered set of listeners with no duplicates, and can report each change of membership
 * to one optional callback. Adds, removes and clears lock on the backing list, so a membership
 * check and its change happen as one step. The callback fires only when membership actually
 * changes, and it fires while that lock is still held.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerCollection<T> implements Iterable<T> {
    @NonNull
    private final CopyOnWriteArrayList<T> collection;
    @Nullable
    private final OnCollectionChangedListener<T> listener;

    public interface OnCollectionChangedListener<T> {
        void onCollectionChanged(@NonNull ListenerCollection<T> listenerCollection);
    }

    public ListenerCollection() {
        this(null);
    }

    public ListenerCollection(@Nullable OnCollectionChangedListener<T> onCollectionChangedListener) {
        this.collection = new CopyOnWriteArrayList<>();
        this.listener = onCollectionChangedListener;
    }

    private void notifyCollectionChanged() {
        if (this.listener != null) {
            this.listener.onCollectionChanged(this);
        }
    }

    public void add(@NonNull T t) {
        Preconditions.requireArgumentNotNull(t, "listener");
        // addIfAbsent returns false for an element that is already present, so a duplicate add
        // changes nothing and sends no notification.
        synchronized (this.collection) {
            if (this.collection.addIfAbsent(t)) {
                notifyCollectionChanged();
            }
        }
    }

    public void addAll(@NonNull Iterable<? extends T> iterable) {
        // Holding the lock across the loop keeps other writers from interleaving. Java monitors
        // are reentrant, so the nested lock in add is re-acquired without blocking. Each new
        // element triggers its own notification.
        synchronized (this.collection) {
            for (T t : iterable) {
                add(t);
            }
        }
    }

    public void addFirst(@NonNull T t) {
        Preconditions.requireArgumentNotNull(t, "listener");
        synchronized (this.collection) {
            // Uses contains plus insert rather than addIfAbsent because the element must go to
            // index 0. Both steps stay under one lock, so duplicates cannot slip in between them.
            if (!this.collection.contains(t)) {
                this.collection.add(0, t);
                notifyCollectionChanged();
            }
        }
    }

    public void clear() {
        synchronized (this.collection) {
            if (!this.collection.isEmpty()) {
                this.collection.clear();
                notifyCollectionChanged();
            }
        }
    }

    /**
     * Returns the backing list itself, so callers see later changes.
     */
    @NonNull
    public List<T> get() {
        return this.collection;
    }

    public boolean isEmpty() {
        return this.collection.isEmpty();
    }

    @Override // java.lang.Iterable
    public Iterator<T> iterator() {
        Iterator<T> it;
        // The copy-on-write iterator is a snapshot. It does not see later adds or removes, and it
        // does not support removal.
        synchronized (this.collection) {
            it = this.collection.iterator();
        }
        return it;
    }

    public void remove(@NonNull T t) {
        Preconditions.requireArgumentNotNull(t, "listener");
        synchronized (this.collection) {
            if (this.collection.remove(t)) {
                notifyCollectionChanged();
            }
        }
    }
}
