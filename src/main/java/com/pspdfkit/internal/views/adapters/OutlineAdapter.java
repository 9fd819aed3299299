/*
 * Shows a document outline as a flat, indented RecyclerView list whose groups can be collapsed,
 * expanded and filtered by title. The constructor starts a background build that wraps each
 * OutlineElement in an OutlineView tree and flattens it depth-first into shallowList and a working
 * copy. Elements not marked expanded are then collapsed bottom-up, and their hidden descendants
 * are recorded in a map that is passed to addCollapsedList. A non-empty filter searches
 * shallowList off the main thread and replaces the shown rows with matches plus their ancestors,
 * and exitFilterMode puts shallowList back. Binding sets title, color, style, page label and left
 * padding, and the indicator's rotation shows whether a group is collapsed.
 */
package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class OutlineAdapter extends MultilevelExpandableIndentableListAdapter {
    /**
     * Length of the indicator rotation; taps that arrive while it runs are dropped through
     * isAnimationInProgress.
     */
    private static final long GROUP_INDICATOR_ANIMATION_MS = 150;
    /**
     * Left inset per indentation level, converted once to insetPx in the constructor.
     */
    private static final int HIERARCHY_INSET_DP = 16;

    /**
     * Both view types inflate the same layout; ITEM is used only for rows that are not collapsed
     * and have no children.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final int insetPx;
    /**
     * Holds every OutlineView in pre-order, including rows hidden under collapsed groups;
     * filtering searches it and exitFilterMode re-adds it. It is filled on the background
     * scheduler during the initial build.
     */
    @NonNull private final ArrayList<OutlineView> shallowList; // flattened outline hierarchy

    @NonNull private final RecyclerView recyclerView;
    private final OnMultilevelItemClickListener onMultilevelItemClickListener;
    @NonNull private final OnNoMatchesFoundListener onNoMatchesFoundListener;
    /**
     * Lets only one indicator toggle run at a time; it is set in the click handler and cleared
     * only in the animation's end action.
     */
    private final AtomicBoolean isAnimationInProgress;
    /** Active search subscription. */
    private Disposable filterSubscription;

    /**
     * Used in place of an element color that is exactly black; stays 0 until setDefaultTextColor
     * is called.
     */
    private int defaultTextColor;
    /**
     * TRANSPARENT means the indicator drawable is left untinted; the value is read only when view
     * holders are created.
     */
    private int groupIndicatorIconColor = Color.TRANSPARENT;

    /**
     * True from the start of a non-empty filter until exitFilterMode; while true, group indicators
     * ignore clicks.
     */
    private boolean filterMode = false;
    @NonNull private final LayoutInflater inflater;

    /**
     * When true, an element's own page label is preferred over its 1-based page number.
     */
    private boolean showPageLabels;
    private final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted;

    /**
     * Mutable row model: wraps an OutlineElement with its indentation, its parent link and a count
     * of hidden rows.
     */
    public static class OutlineView implements ExpandableItem {
        final OutlineElement outlineElement;
        int indentation;
        private final List<OutlineView> children;
        @Nullable private final OutlineView parent;
        /**
         * Number of rows hidden under this group; 0 means expanded.
         */
        private int collapsedGroupSize;

        /**
         * Recursively wraps the element's whole subtree, with each child one indentation level
         * deeper than its parent.
         */
        private OutlineView(@NonNull final OutlineElement outlineElement, final int indentation, @Nullable final OutlineView parent) {
            this.outlineElement = outlineElement;
            this.indentation = indentation;
            this.children = new ArrayList<>(outlineElement.getChildren().size());
            this.parent = parent;
            initChildren();
        }

        /** Shallow copy constructor used for searching. */
        private OutlineView(@NonNull final OutlineView outlineView) {
            // The children list object is shared with the source rather than copied, while the
            // collapse count starts at 0, so a copy begins expanded.
            this.outlineElement = outlineView.outlineElement;
            this.indentation = outlineView.indentation;
            this.children = outlineView.getChildren();
            this.parent = outlineView.parent;
            this.collapsedGroupSize = 0;
        }

        private void initChildren() {
            for (final OutlineElement child : outlineElement.getChildren()) {
                this.children.add(new OutlineView(child, indentation + 1, this));
            }
        }

        /**
         * Compares indentation, element and the whole parent chain but not children or collapse
         * state. A search copy therefore equals its source, which the indexOf lookups in
         * addParents and the remove calls in collapseElement depend on.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof OutlineView)) {
                return false;
            }
            final OutlineView otherOutlineView = (OutlineView) other;
            return indentation == otherOutlineView.indentation && outlineElement.equals(otherOutlineView.outlineElement) &&
                    (parent != null ? parent.equals(otherOutlineView.parent) : otherOutlineView.parent == null);
        }

        @Override
        public int hashCode() {
            // Mixes the same three fields as equals, walking parents recursively up to the root.
            int result = indentation;
            result = 31 * result + outlineElement.hashCode();
            result = 31 * result + (parent != null ? parent.hashCode() : 0);
            return result;
        }

        @Override
        public int getGroupSize() {
            return collapsedGroupSize;
        }

        @Override
        public void setGroupSize(final int groupSize) {
            this.collapsedGroupSize = groupSize;
        }

        @Override
        public boolean isGroupCollapsed() {
            // A group counts as collapsed exactly when it hides at least one row.
            return collapsedGroupSize > 0;
        }

        @Override
        @IntRange(from = 0)
        public int getIndentation() {
            return indentation;
        }

        @Override
        public void setIndentation(@IntRange(from = 0) final int indentation) {
            this.indentation = indentation;
        }

        @Override
        public List<OutlineView> getChildren() {
            return children;
        }
    }

    public static class OutlineElementViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView outlineText;
        TextView pageLabel;
        LinearLayout container;
        ImageView expandGroup;

        public OutlineElementViewHolder(@NonNull View view, @ColorInt int groupIndicatorIconTint) {
            super(view);
            this.view = view;
            this.outlineText = view.findViewById(R.id.pspdf__outline_text);
            this.pageLabel = view.findViewById(R.id.pspdf__outline_page_number);
            this.container = view.findViewById(R.id.pspdf__outline_bookmark_item_container);
            this.expandGroup = view.findViewById(R.id.pspdf__outline_expand_group);
            // Clears the indicator background so only the icon shows.
            this.expandGroup.setBackgroundColor(Color.TRANSPARENT);

            // Tints only when a color was set; the tinted drawable replaces the inflated one.
            if (groupIndicatorIconTint != Color.TRANSPARENT) {
                this.expandGroup.setImageDrawable(ViewUtils.tintDrawable(this.expandGroup.getDrawable(), groupIndicatorIconTint));
            }
        }

        /**
         * Sets up the left padding of the view based on the indentation level of the outline item.
         *
         * @param paddingLeft the padding to be set to the left
         */
        public void setPaddingLeft(final int paddingLeft) {
            // Sets the left padding and zeroes the other three sides.
            view.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    /**
     * Adapter for the outline list. Contains general data that is the same for group and normal list items, also binds the data on the view holder.
     *
     * @param context                      Used for retrieving resources
     * @param outlineList                  List that will be displayed
     * @param recyclerView                 The recyclerView that is using the adapter
     * @param onMultilevelItemClickListener Listener for outline item click events
     * @param onNoMatchListener listener that gets called when outline search returns no results.
     */
    public OutlineAdapter(@NonNull final Context context, final List<OutlineElement> outlineList,
            @NonNull final RecyclerView recyclerView,
            @NonNull final OnMultilevelItemClickListener onMultilevelItemClickListener,
            @NonNull final OnNoMatchesFoundListener onNoMatchListener,
            @NonNull final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted,
            @Nullable final String currentSearchTerm) {
        // The list is built asynchronously, so the adapter shows nothing until the build finishes
        // and the completion listener fires.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        insetPx = ViewUtils.dpToPx(context, HIERARCHY_INSET_DP);
        this.recyclerView = recyclerView;
        this.onMultilevelItemClickListener = onMultilevelItemClickListener;
        this.onNoMatchesFoundListener = onNoMatchListener;
        this.onLoadingOutlineListCompleted = onLoadingOutlineListCompleted;
        this.isAnimationInProgress = new AtomicBoolean(false);
        this.shallowList = new ArrayList<>();

        // Populate list based on outline structure.
        buildExpandableList(outlineList, currentSearchTerm != null ? currentSearchTerm : "");
    }

    /**
     * Recursively populates hierarchy based on outline elements. Items that build the hierarchy are already expanded.
     * {@link #buildExpandableList(List, String)} is responsible to collapse the ones that are opted to be collapsed or
     * expanded the remaining ones.
     */
    private void buildGroup(final OutlineView outlineView, final ArrayList<OutlineView> wholeTree) {
        // Pre-order traversal, so each parent comes before its descendants. Both lists receive
        // identical contents, and wholeTree is pruned later to the rows that stay visible.
        shallowList.add(outlineView);
        wholeTree.add(outlineView);
        for (final OutlineView child : outlineView.getChildren()) {
            buildGroup(child, wholeTree);
        }
    }

    /** Builds the initial expanded hierarchy from {@link OutlineElement} objects. */
    private void buildExpandableList(final List<OutlineElement> outlineList, @NonNull final String currentSearchTerm) {
        // The tree is built and collapsed on the background scheduler, and the result is applied
        // on the main thread.
        Single.fromCallable(() -> {
                final ArrayList<OutlineView> wholeTree = new ArrayList<>();
                final HashMap<ExpandableItem, List<? extends ExpandableItem>> collapsedList = new HashMap<>();

                // Populate data structure based on outline hierarchy
                for (int i = 0; i < outlineList.size(); i++) {
                    // Top-level entries start at indentation 0 with no parent.
                    buildGroup(new OutlineView(outlineList.get(i), 0, null), wholeTree);
                }

                // Go from the bottom of the list and collapse appropriately
                for (int i = shallowList.size() - 1; i >= 0; i--) {
                    final OutlineView group = shallowList.get(i);
                    if (!group.outlineElement.isExpanded()) {
                        collapseElement(group, wholeTree, collapsedList);
                    }
                }

                // First element: the rows left visible; second: each collapsed group mapped to the
                // rows it hides.
                return new Pair<>(wholeTree, collapsedList);
            }).subscribeOn(Modules.getThreading().getBackgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // When a search term is being restored, the collapsed tree is not applied,
                    // because filter fills the list with search results instead.
                    if (currentSearchTerm.isEmpty()) {
                        // Fully collapse the initial list.
                        addCollapsedList(pair.first, pair.second);
                    }
                    // With an empty term this only hides the empty message; otherwise it starts a
                    // search.
                    filter(currentSearchTerm);
                    // We call the callback once the background work has been completed for both empty and restored queries.
                    onLoadingOutlineListCompleted.onLoadingOutlineListCompleted();
                });
    }

    /**
     * Iterative depth-first walk with an explicit stack. Children are pushed in reverse so they
     * pop in display order, which leaves collapsedItems in pre-order. A group without children
     * gets no map entry and keeps a size of 0.
     */
    private void collapseElement(final OutlineView group, final ArrayList<OutlineView> expandableList,
            final HashMap<ExpandableItem, List<? extends ExpandableItem>> collapsedList) {
        if (group.getChildren() == null || group.getChildren().isEmpty()) {
            return;
        }
        final ArrayList<OutlineView> collapsedItems = new ArrayList<>();
        final ArrayList<OutlineView> stack = new ArrayList<>();

        for (int i = group.getChildren().size() - 1; i >= 0; i--) {
            stack.add(group.getChildren().get(i));
        }

        int groupSize = 0;
        while (!stack.isEmpty()) {
            final OutlineView collapsedItem = stack.remove(stack.size() - 1);
            collapsedItems.add(collapsedItem);
            groupSize++;

            // A child that is already collapsed is hidden, but its own hidden rows stay in that
            // child's map entry.
            if (collapsedItem.getChildren() != null && !collapsedItem.getChildren().isEmpty() && !collapsedItem.isGroupCollapsed()) {
                for (int i = collapsedItem.getChildren().size() - 1; i >= 0; i--) {
                    stack.add(collapsedItem.getChildren().get(i));
                }
            }

            // Removes the row from the visible list by equality; rows already hidden by an inner
            // group are simply not found.
            expandableList.remove(collapsedItem);
        }

        collapsedList.put(group, collapsedItems);
        // The size counts every hidden row, not just direct children.
        group.setGroupSize(groupSize);
    }

    /**
     * Recursively adds the ancestors of an outline element to the searched list, expanding those that are already in it.
     */
    private void addParents(@Nullable final OutlineView outlineView, @NonNull final ArrayList<OutlineView> searchedList) {
        // Recurses to the parent first so ancestors are added root-first ahead of the matching
        // row. An ancestor already present, for example an earlier match added collapsed, is
        // expanded instead of being added again.
        if (outlineView == null) {
            return;
        }

        addParents(outlineView.parent, searchedList);

        int index = searchedList.indexOf(outlineView);
        if (index == -1) {
            // New ancestors are copies with a count of 0, so they appear expanded; the rows in
            // shallowList are never modified by a search.
            searchedList.add(new OutlineView(outlineView));
        } else {
            expandSearched(searchedList.get(index));
        }
    }

    private OutlineView expandSearched(final OutlineView toExpand) {
        // Marks the copy as expanded; the same object is returned for chaining.
        toExpand.collapsedGroupSize = 0;
        return toExpand;
    }

    private OutlineView collapseSearched(final OutlineView toCollapse) {
        // Uses the number of direct children as the count; rows without children are left
        // expanded.
        if (toCollapse.children != null && !toCollapse.children.isEmpty()) {
            toCollapse.collapsedGroupSize = toCollapse.children.size();
        }
        return toCollapse;
    }

    @Override
    public int getItemViewType(@IntRange(from = 0) int position) {
        // An expanded group still has children, so it is bound as GROUP.
        if (!getItemAt(position).isGroupCollapsed() && getItemAt(position).getChildren().size() == 0) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_GROUP;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                // INVISIBLE rather than GONE keeps the indicator's space, so titles line up with
                // those of group rows.
                getOutlineElementViewHolder(viewHolder, (OutlineView) getItemAt(position)).expandGroup.setVisibility(View.INVISIBLE);
                break;
            case VIEW_TYPE_GROUP:
                final OutlineView group = (OutlineView) getItemAt(position);
                final OutlineElementViewHolder groupHolder = getOutlineElementViewHolder(viewHolder, group);
                // Disables indicator clicks during filtering; the click handler checks filterMode
                // as well.
                groupHolder.expandGroup.setClickable(!filterMode);
                if (group.isGroupCollapsed()) {
                    // 180 degrees marks a collapsed group and 0 an expanded one; the click handler
                    // reads this rotation to choose the animation target.
                    groupHolder.expandGroup.setRotation(180);
                } else {
                    groupHolder.expandGroup.setRotation(0);
                }
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    /**
     * Binds the fields shared by both view types and returns the holder for type-specific setup.
     */
    private OutlineElementViewHolder getOutlineElementViewHolder(final RecyclerView.ViewHolder viewHolder, final OutlineView item) {
        final OutlineElementViewHolder holder = (OutlineElementViewHolder) viewHolder;

        holder.outlineText.setText(item.outlineElement.getTitle());
        holder.pageLabel.setText(item.outlineElement.getPageLabel());
        holder.outlineText.setTextColor(getColor(item));
        // A null family keeps the default font and applies the element's style flags to it.
        holder.outlineText.setTypeface(null, item.outlineElement.getStyle());

        final Action action = item.outlineElement.getAction();
        // The page text is shown only for GOTO actions; otherwise the label view is hidden
        // entirely.
        if (action == null || action.getType() != ActionType.GOTO) {
            holder.pageLabel.setVisibility(View.GONE);
        } else {
            holder.pageLabel.setVisibility(View.VISIBLE);
            holder.pageLabel.setText(getPageLabelOrPageNumber(item.outlineElement));
            holder.pageLabel.setTextColor(getColor(item));
        }

        if (item.getIndentation() == 0) {
            holder.setPaddingLeft(0);
        } else {
            // Padding grows linearly with depth; for example, at indentation 3 with insetPx 48 it
            // is 144 px.
            holder.setPaddingLeft(insetPx * item.getIndentation());
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM:
            case VIEW_TYPE_GROUP:
                final View itemView = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
                final OutlineElementViewHolder holder = new OutlineElementViewHolder(itemView, groupIndicatorIconColor);
                holder.expandGroup.setOnClickListener(expandView -> {
                    // Groups can't be toggled while filtering.
                    if (filterMode) {
                        return;
                    }
                    // compareAndSet drops taps while a previous rotation is still running.
                    if (isAnimationInProgress.compareAndSet(false, true)) {
                        // The position is read when the click happens, because the holder may have
                        // been rebound to another row since it was created.
                        toggleGroup(recyclerView.getChildLayoutPosition(itemView));
                        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(expandView).setDuration(GROUP_INDICATOR_ANIMATION_MS);
                        // Rotates toward the opposite of the current angle. The end action then
                        // snaps the rotation to the row's real state at its current position, in
                        // case the row moved or the toggle had no effect.
                        animator.rotation(expandView.getRotation() == 180 ? 0 : 180).withEndAction(() -> {
                            final int position = recyclerView.getChildLayoutPosition(itemView);
                            // The position is -1 when the view is detached, and it can be out of
                            // range if the list changed during the animation.
                            if (position >= 0 && position < getItemCount()) {
                                expandView.setRotation(getItemAt(position).isGroupCollapsed() ? 180 : 0);
                            }
                            isAnimationInProgress.set(false);
                        });
                    }
                });
                itemView.setOnClickListener(sender -> {
                    final int position = recyclerView.getChildLayoutPosition(itemView);
                    // Guards against NO_POSITION for views not laid out and against stale
                    // positions after the list changed.
                    if (position != RecyclerView.NO_POSITION && exists(position)) {
                        final OutlineView item = (OutlineView) getItemAt(position);
                        onMultilevelItemClickListener.onOutlineElementContainerClick(item.outlineElement);
                    }
                });
                return holder;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    /**
     * Filters the adapter with provided term. A search is performed for all matching outline elements and adds them along with ancestors to
     * the searched list.
     */
    @SuppressWarnings("WeakerAccess")
    public void filter(@NonNull final String searchTerm) {
        // Drops any running search so that only the latest term's result is applied; this also
        // happens when the term is empty.
        RxJavaUtils.safelyDispose(filterSubscription);

        // An empty term leaves the shown rows and filterMode as they are; exitFilterMode is what
        // restores the full list.
        if (searchTerm.isEmpty()) {
            onNoMatchesFoundListener.showEmptyMessage(false);
            return;
        }

        // Set at once, so group toggling is blocked even before the results arrive.
        filterMode = true;
        filterSubscription = Single.fromCallable(() -> {
                final ArrayList<OutlineView> searchedList = new ArrayList<>();
                // Pre-order iteration puts each match after its ancestors. Hidden rows are
                // searched as well, because shallowList holds the whole tree.
                for (final OutlineView item : shallowList) {
                    if (containsIgnoreCase(item.outlineElement.getTitle(), searchTerm)) {
                        addParents(item.parent, searchedList);
                        // A match is added as a collapsed copy; if a later match lies beneath it,
                        // addParents finds the copy and expands it.
                        searchedList.add(collapseSearched(new OutlineView(item)));
                    }
                }
                return searchedList;
            })
                                      .subscribeOn(Modules.getThreading().getIoScheduler(10))
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(searchedList -> {
                                          // Results replace the shown rows on the main thread, and
                                          // the empty message is shown only when nothing matched.
                                          clear();
                                          addAll(searchedList);
                                          onNoMatchesFoundListener.showEmptyMessage(searchedList.isEmpty());
                                      });
    }

    private static boolean containsIgnoreCase(@Nullable final String string, @NonNull final String substring) {
        // A null title never matches, and an empty term always matches.
        if (string == null) {
            return false;
        }

        final int substringLength = substring.length();
        if (substringLength == 0) {
            return true;
        }

        final char firstLo = Character.toLowerCase(substring.charAt(0));
        final char firstUp = Character.toUpperCase(substring.charAt(0));

        // Tries start positions from the last possible one down to 0. A cheap first-character
        // check runs before the case-insensitive regionMatches. For "Chapter" and "apt", i runs
        // from 4 to 2, where 'a' passes and the region matches. A term longer than the string
        // gives a negative start, so nothing is tried.
        for (int i = string.length() - substringLength; i >= 0; i--) {
            final char ch = string.charAt(i);
            if (ch != firstLo && ch != firstUp) {
                continue;
            }
            if (string.regionMatches(true, i, substring, 0, substringLength)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exits filter mode and returns back to the {@link #shallowList}.
     *
     * @param collapsedGroups expandable groups that are in collapsed mode. Null for no collapsed groups.
     */
    public void exitFilterMode(@Nullable final List<Integer> collapsedGroups) {
        // Shows the whole flattened tree again, then hands the given collapsed groups to
        // restoreGroups.
        filterMode = false;
        onNoMatchesFoundListener.showEmptyMessage(false);

        clear();
        addAll(shallowList);
        restoreGroups(collapsedGroups, false);
    }

    @Nullable
    private String getPageLabelOrPageNumber(@NonNull final OutlineElement outlineElement) {
        final Action action = outlineElement.getAction();
        if (action != null && action.getType() == ActionType.GOTO) {
            final String label;
            if (outlineElement.getPageLabel() != null && showPageLabels) {
                label = outlineElement.getPageLabel();
            } else {
                label = String.valueOf(((GoToAction) action).getPageIndex() + 1);
            }
            return label;
        }
        return null;
    }

    /**
     * Takes effect only for view holders created after the call.
     */
    public void setGroupIndicatorIconColor(@ColorInt final int groupIndicatorIconColor) {
        this.groupIndicatorIconColor = groupIndicatorIconColor;
    }

    public interface OnMultilevelItemClickListener {
        void onOutlineElementContainerClick(OutlineElement bookmark);
    }

    public interface OnNoMatchesFoundListener {
        void showEmptyMessage(boolean show);
    }

    /**
     * The listener is called when the outline adapter finished the loading of the outline and displays the outline in the
     * outline screen of the viewer.
     * To be more specific, after the listener has been called, the outline adapter has been populated with all parent and children outline elements and those
     * that are being shown to the user are the ones that user should see, both parent and children based on user's interaction (expansions, collapses).
     */
    public interface OnLoadingOutlineListCompleted {
        void onLoadingOutlineListCompleted();
    }

    private int getColor(OutlineView bookmark) {
        // Pure black is treated as having no color, so such entries are drawn in defaultTextColor.
        return bookmark.outlineElement.getColor() != Color.BLACK ? bookmark.outlineElement.getColor() : defaultTextColor;
    }

    /**
     * Applies to rows bound after the call.
     */
    public void setShowPageLabels(final boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }

    public void setDefaultTextColor(@ColorInt final int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }
}
