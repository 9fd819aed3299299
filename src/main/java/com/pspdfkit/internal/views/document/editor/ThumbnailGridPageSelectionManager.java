/*
 * Keeps the set of selected adapter positions for the thumbnail grid and keeps bound view holders
 * showing it. Holders report each dirty bind through onViewHolderDirty, which records them in a
 * position-keyed map of weak references and refreshes them; toggling by position looks holders up
 * in that map. A selection-mode flag gates every toggle, and turning it off clears the selection.
 * A dragging flag freezes activated-state updates, and onPageMoved carries selection from one
 * position to another. Selection changes notify an optional listener.
 */
package com.pspdfkit.internal.views.document.editor;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.PdfLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ThumbnailGridPageSelectionManager {
    private static final String LOG_TAG = "PSPDF.ThumbnailGrid";
    /**
     * While true, refreshViewHolder updates selectability but leaves activated states untouched.
     */
    private boolean isDragging;
    private boolean isPageSelectable;
    @Nullable
    private ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    @NonNull
    private final ViewHolderTracker viewHolderTracker = new ViewHolderTracker();
    @NonNull
    private final HashSet<Integer> pageSelectionTracker = new HashSet<>();
    /**
     * -1 means no highlight is pending.
     */
    private int pendingHighlightIndex = -1;

    public class ViewHolderTracker {
        /**
         * The key is the position when the holder was last refreshed; once a holder is rebound
         * elsewhere the entry is stale until a lookup removes it.
         */
        private final SparseArray<WeakReference<ThumbnailGridItemViewHolder>> viewHolderByAdapterPosition;

        private ViewHolderTracker() {
            this.viewHolderByAdapterPosition = new SparseArray<>();
        }

        @NonNull
        private List<ThumbnailGridItemViewHolder> getAllViewHolders() {
            // Cleared references are skipped here but not removed from the map.
            int size = this.viewHolderByAdapterPosition.size();
            ArrayList arrayList = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                int keyAt = this.viewHolderByAdapterPosition.keyAt(i);
                WeakReference<ThumbnailGridItemViewHolder> weakReference = this.viewHolderByAdapterPosition.get(keyAt);
                if (weakReference != null) {
                    ThumbnailGridItemViewHolder thumbnailGridItemViewHolder = weakReference.get();
                    if (thumbnailGridItemViewHolder != null) {
                        arrayList.add(thumbnailGridItemViewHolder);
                    }
                }
            }
            return arrayList;
        }

        @Nullable
        private ThumbnailGridItemViewHolder getViewHolderByAdapterPosition(int i) {
            WeakReference<ThumbnailGridItemViewHolder> weakReference = this.viewHolderByAdapterPosition.get(i);
            if (weakReference == null) {
                return null;
            }
            ThumbnailGridItemViewHolder thumbnailGridItemViewHolder = weakReference.get();
            // A stale entry is dropped: if the holder was stored at 3 and later rebound to 7, a
            // lookup of 3 returns null and removes key 3.
            if (thumbnailGridItemViewHolder != null && thumbnailGridItemViewHolder.getBindingAdapterPosition() == i) {
                return thumbnailGridItemViewHolder;
            }
            this.viewHolderByAdapterPosition.remove(i);
            return null;
        }

        private void refresh(@NonNull ThumbnailGridItemViewHolder thumbnailGridItemViewHolder) {
            // Replaces any earlier holder at the same position; a moved holder's old key stays
            // until a lookup clears it.
            this.viewHolderByAdapterPosition.put(thumbnailGridItemViewHolder.getBindingAdapterPosition(), new WeakReference<>(thumbnailGridItemViewHolder));
            // The pending highlight is applied to the first holder bound at that position, then
            // reset so it is applied once.
            if (ThumbnailGridPageSelectionManager.this.pendingHighlightIndex != -1 && thumbnailGridItemViewHolder.getBindingAdapterPosition() == ThumbnailGridPageSelectionManager.this.pendingHighlightIndex) {
                thumbnailGridItemViewHolder.getDocumentEditorPageView().setHighlighted(true);
                ThumbnailGridPageSelectionManager.this.pendingHighlightIndex = -1;
            }
        }
    }

    private boolean isPageSelected(int i) {
        return this.pageSelectionTracker.contains(Integer.valueOf(i));
    }

    private void refreshAllViewHolders() {
        Iterator it = this.viewHolderTracker.getAllViewHolders().iterator();
        while (it.hasNext()) {
            refreshViewHolder((ThumbnailGridItemViewHolder) it.next());
        }
    }

    /**
     * Records or removes the holder's current position, notifies the listener, and refreshes only
     * this holder.
     */
    private void setSelected(@NonNull ThumbnailGridItemViewHolder thumbnailGridItemViewHolder, boolean z) {
        if (z) {
            this.pageSelectionTracker.add(Integer.valueOf(thumbnailGridItemViewHolder.getBindingAdapterPosition()));
        } else {
            this.pageSelectionTracker.remove(Integer.valueOf(thumbnailGridItemViewHolder.getBindingAdapterPosition()));
        }
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
        refreshViewHolder(thumbnailGridItemViewHolder);
    }

    /**
     * Tracked holders are refreshed so their activated flags drop; the listener is told even if
     * nothing was selected.
     */
    public void clearSelectedPages() {
        this.pageSelectionTracker.clear();
        refreshAllViewHolders();
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
    }

    /**
     * Returns the internal set itself, so changes made through it skip listener calls and
     * refreshes.
     */
    @NonNull
    public HashSet<Integer> getSelectedPages() {
        return this.pageSelectionTracker;
    }

    public void onPageDragging(boolean z) {
        this.isDragging = z;
    }

    /**
     * Selection moves only when exactly one of the two positions is selected: with {2}, moving 2
     * to 5 gives {5}. If both or neither are selected nothing changes. No listener call or refresh
     * is made.
     */
    public void onPageMoved(int i, int i2) {
        boolean contains = this.pageSelectionTracker.contains(Integer.valueOf(i));
        if (contains == this.pageSelectionTracker.contains(Integer.valueOf(i2))) {
            return;
        }
        if (contains) {
            this.pageSelectionTracker.remove(Integer.valueOf(i));
            this.pageSelectionTracker.add(Integer.valueOf(i2));
            return;
        }
        this.pageSelectionTracker.remove(Integer.valueOf(i2));
        this.pageSelectionTracker.add(Integer.valueOf(i));
    }

    public void onViewHolderDirty(@NonNull ThumbnailGridItemViewHolder thumbnailGridItemViewHolder) {
        this.viewHolderTracker.refresh(thumbnailGridItemViewHolder);
        refreshViewHolder(thumbnailGridItemViewHolder);
    }

    /**
     * Selectability is always pushed; activated state is set only for a bound holder outside a
     * drag, and only when it differs.
     */
    public void refreshViewHolder(@NonNull ThumbnailGridItemViewHolder thumbnailGridItemViewHolder) {
        thumbnailGridItemViewHolder.setSelectable(this.isPageSelectable);
        if (thumbnailGridItemViewHolder.getBindingAdapterPosition() >= 0 && !this.isDragging) {
            boolean contains = this.pageSelectionTracker.contains(Integer.valueOf(thumbnailGridItemViewHolder.getBindingAdapterPosition()));
            if (thumbnailGridItemViewHolder.isActivated() != contains) {
                thumbnailGridItemViewHolder.setActivated(contains);
            }
        }
    }

    /**
     * Turning selection mode off clears the selection, which also notifies; turning it on
     * refreshes holders so they accept selection.
     */
    public void setPageSelectable(boolean z) {
        this.isPageSelectable = z;
        if (!z) {
            clearSelectedPages();
        } else {
            refreshAllViewHolders();
        }
    }

    /**
     * The set is cleared first, so each toggle selects; positions with no tracked holder are
     * logged and skipped, and nothing is selected outside selection mode.
     */
    public void setSelectedPages(Set<Integer> set) {
        clearSelectedPages();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            toggleSelection(it.next().intValue());
        }
    }

    /**
     * Merges positions without clearing, refreshing or notifying; holders show them when they next
     * bind and report dirty.
     */
    public void setSelectedPagesToRestore(@NonNull HashSet<Integer> hashSet) {
        this.pageSelectionTracker.addAll(hashSet);
    }

    public void setThumbnailGridListener(@Nullable ThumbnailGridRecyclerView.Listener listener) {
        this.thumbnailGridListener = listener;
    }

    /**
     * Ignored outside selection mode, so a click cannot select while it is off.
     */
    public void toggleSelection(@NonNull ThumbnailGridItemViewHolder thumbnailGridItemViewHolder) {
        if (!this.isPageSelectable) {
            return;
        }
        setSelected(thumbnailGridItemViewHolder, !isPageSelected(thumbnailGridItemViewHolder.getBindingAdapterPosition()));
    }

    public void toggleSelection(int i) {
        // Fails when no live holder is bound at that position, for example one never reported
        // through onViewHolderDirty.
        ThumbnailGridItemViewHolder findViewHolder = this.viewHolderTracker.getViewHolderByAdapterPosition(i);
        if (findViewHolder != null) {
            toggleSelection(findViewHolder);
        } else {
            PdfLog.w(LOG_TAG, "Could not toggle selection for view holder at position " + i + " since no view holder for that position was known.");
        }
    }
}
