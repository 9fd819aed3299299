/*
 * A RecyclerView view holder for one thumbnail grid cell that sends user input either to the
 * shared ThumbnailGridPageSelectionManager or to an optional grid listener. A click toggles
 * selection through the manager while the holder is selectable; otherwise it reports a page click.
 * A long click reports to the listener only when not selectable. Drag start and stop change the
 * cell's elevation, tell the item view and the listener, and set the manager's dragging flag. When
 * the binding is marked dirty, the holder hands itself to the manager, which records it by
 * position and reapplies its selection state.
 */
package com.pspdfkit.internal.views.document.editor;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter;

public class ThumbnailGridItemViewHolder extends PdfViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {
    public io.reactivex.rxjava3.disposables.Disposable disposable;
    public Bitmap pageBitmap;
    /**
     * Starts false, so clicks are reported as page clicks until the manager calls
     * setSelectable(true).
     */
    private boolean isSelectable = false;
    @Nullable
    private final ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    @NonNull
    private final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager;

    /**
     * Registers itself for both click and long click on the item view; with a null listener, input
     * can only change selection.
     */
    public ThumbnailGridItemViewHolder(@NonNull View view, @Nullable ThumbnailGridRecyclerView.Listener listener, @NonNull ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager) {
        super(view);
        this.thumbnailGridListener = listener;
        this.thumbnailGridPageSelectionManager = thumbnailGridPageSelectionManager;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    private boolean isSelectable() {
        return this.isSelectable;
    }

    private void refreshSelectableState() {
        getDocumentEditorPageView().refreshSelectableState(this.isSelectable);
    }

    /**
     * The cast assumes every item view bound to this holder is a ThumbnailGridItemView.
     */
    public ThumbnailGridItemView getDocumentEditorPageView() {
        return (ThumbnailGridItemView) this.itemView;
    }

    /**
     * The item view's activated flag is what the manager uses to show a page as selected.
     */
    public boolean isActivated() {
        return getDocumentEditorPageView().isActivated();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(@NonNull View view) {
        // In selection mode the manager toggles and notifies its own listener, then this holder's
        // listener is told as well.
        if (isSelectable()) {
            this.thumbnailGridPageSelectionManager.toggleSelection(this);
            ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
            if (listener != null) {
                listener.onPageSelectionStateChanged();
                return;
            }
            return;
        }
        ThumbnailGridRecyclerView.Listener listener2 = this.thumbnailGridListener;
        if (listener2 != null) {
            // The position is passed as the adapter reports it, with no check for an unbound
            // holder.
            listener2.onPageClick(getBindingAdapterPosition());
        }
    }

    public void onItemStartDragging() {
        // Raises elevation by 6 so the dragged cell draws above its neighbours; onItemStopDragging
        // takes the same 6 off, so the two calls must stay paired.
        this.itemView.setElevation(this.itemView.getElevation() + 6.0f);
        getDocumentEditorPageView().onItemStartDragging();
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onStartDraggingPages();
        }
        // While this flag is set, the manager stops changing activated states during refreshes.
        this.thumbnailGridPageSelectionManager.onPageDragging(true);
    }

    public void onItemStopDragging() {
        this.itemView.setElevation(this.itemView.getElevation() - 6.0f);
        getDocumentEditorPageView().onItemStopDragging();
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onStopDraggingPages();
        }
        this.thumbnailGridPageSelectionManager.onPageDragging(false);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(@NonNull View view) {
        // The return is true on every path, so the long press is always consumed; in selection
        // mode it does nothing else.
        if (!this.isSelectable) {
            ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
            if (listener != null) {
                listener.onPageLongClick(getBindingAdapterPosition());
                return true;
            }
            return true;
        }
        return true;
    }

    @Override // androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter
    public void onViewHolderBindDirty() {
        // The manager stores this holder under its current position and reapplies selectable and
        // activated state.
        this.thumbnailGridPageSelectionManager.onViewHolderDirty(this);
    }

    public void setActivated(boolean z) {
        getDocumentEditorPageView().setActivated(z);
    }

    public void setSelectable(boolean z) {
        // The change is checked before assigning, so calling setSelectable(true) twice refreshes
        // the view only once.
        boolean z2 = this.isSelectable != z;
        this.isSelectable = z;
        if (z2) {
            refreshSelectableState();
        }
    }
}
