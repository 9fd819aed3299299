/*
 * An ItemTouchHelper callback that lets thumbnail cells be dragged by long press in any direction,
 * with swiping turned off, and forwards each drag step to a ThumbnailGridDragAndDropListener. A
 * drag begins with onSelectedChanged reporting a non-idle state, which calls onPagePicked. Each
 * accepted move between holders of the same view type calls onPageMoved, and clearView at the end
 * calls onPageDropped.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ThumbnailGridTouchHelper extends ItemTouchHelper.Callback {
    @NonNull
    private final ThumbnailGridDragAndDropListener thumbnailGridDragAndDropListener;

    public ThumbnailGridTouchHelper(@NonNull ThumbnailGridDragAndDropListener thumbnailGridDragAndDropListener) {
        this.thumbnailGridDragAndDropListener = thumbnailGridDragAndDropListener;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the interaction ends, after the base class has reset the item view.
        this.thumbnailGridDragAndDropListener.onPageDropped(viewHolder);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 15 is UP, DOWN, LEFT and RIGHT combined (1+2+4+8) as drag directions; the swipe flags
        // are 0.
        return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        // Returning false refuses the move, so a page cannot take the place of an item of another
        // view type.
        if (viewHolder.getItemViewType() != viewHolder2.getItemViewType()) {
            return false;
        }
        // Returning true tells the helper the move happened, so it goes on tracking the dragged
        // holder at its new place.
        this.thumbnailGridDragAndDropListener.onPageMoved(viewHolder, viewHolder2);
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        // State 0 is idle, reported when the drag ends; that case is handled in clearView rather
        // than here.
        if (i != 0) {
            this.thumbnailGridDragAndDropListener.onPagePicked(viewHolder);
        }
        super.onSelectedChanged(viewHolder, i);
    }
}
