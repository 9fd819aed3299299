/*
 * Shows action menu items in a RecyclerView grid. Each item's label, icon and enabled state are
 * bound to a GridListItem view, and taps and long presses go to an optional listener. The adapter
 * owns its item list, and setItems replaces the whole list. Each holder looks up its item by
 * adapter position when the click happens. The icon background color and padding are applied when
 * a holder is created, and only if that color is nonzero.
 */
package com.pspdfkit.internal.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.GridListItem;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for use with RecyclerView that wraps ActionMenuItems.
 */
public class ActionMenuAdapter extends RecyclerView.Adapter<ActionMenuAdapter.ItemViewHolder> {

    /**
     * Holder for ActionMenuItem in the list.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @NonNull private final GridListItem item;

        public ItemViewHolder(View view) {
            super(view);
            // The cast always succeeds because onCreateViewHolder only ever creates GridListItem
            // views.
            this.item = (GridListItem) view;

            item.setLabelTextColor(labelTextColor);
            // A color of 0 means no icon background. Color.TRANSPARENT is 0, so an adapter built
            // with it shows plain icons without the extra 6 dp padding.
            if (iconBackgroundColor != 0) {
                item.setIconBackground(ViewUtils.getDrawable(item.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor));
                item.setIconPadding(ViewUtils.dpToPx(item.getContext(), 6));
            }

            view.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at click time rather than bind time, so it follows
                    // later insertions and removals. It can be -1 while a layout is pending or
                    // after the item was removed, and the bounds check then ignores the click.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        listener.onItemClick(items.get(position));
                    }
                }
            });

            view.setOnLongClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        return listener.onItemLongClick(items.get(position));
                    }
                }
                // Returning false tells the view that the long press was not consumed, for example
                // when there is no listener.
                return false;
            });
        }
    }

    @ColorInt private final int iconBackgroundColor;
    @ColorInt private final int labelTextColor;
    @Nullable private final ActionMenuAdapterListener listener;
    /**
     * setItems copies the caller's items into this list, so later changes to the caller's list do
     * not reach the adapter.
     */
    @NonNull private final List<ActionMenuItem> items = new ArrayList<>();

    /**
     * Convenience interface to receive notification about clicking the item.
     */
    public interface ActionMenuAdapterListener {

        void onItemClick(@NonNull ActionMenuItem item);

        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    public ActionMenuAdapter(@Nullable ActionMenuAdapterListener listener, @ColorInt int iconBackgroundColor,
                      @ColorInt int labelTextColor) {
        this.listener = listener;
        this.iconBackgroundColor = iconBackgroundColor;
        this.labelTextColor = labelTextColor;
    }

    @NonNull
    public ActionMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(@NonNull List<ActionMenuItem> items) {
        // The old size must be captured before clearing, so the removal notification covers every
        // row that was shown.
        int size = this.items.size();
        this.items.clear();
        this.items.addAll(items);

        // Going from 5 items to 3 notifies removal of positions 0 to 4 and then insertion of
        // positions 0 to 2, so the whole range is rebuilt.
        notifyItemRangeRemoved(0, size);
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ActionMenuItem menuItem = items.get(position);
        holder.item.setLabel(menuItem.getLabel());
        holder.item.setIcon(menuItem.getIcon());
        holder.item.setEnabled(menuItem.isEnabled());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(new GridListItem(parent.getContext()));
    }
}
