/*
 * Contract for screens that show a Recycler's results with an empty-state TextView.
 * RecyclerScreenDefaults holds the static bodies that implementations delegate to: refreshState
 * picks between the empty state and progress, updateEmptyText fills the empty label, and
 * showProgress blanks it.
 */
package com.dorderio.core.base.recycler;

import android.widget.TextView;

import com.dorderio.core.util.ViewPropertiesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;

public interface RecyclerScreen {

    @Metadata(k = 3, mv = {1, 9, 0}, xi = 48)
    final class RecyclerScreenDefaults {
        public static void refreshState(@NotNull RecyclerScreen recyclerScreen, int position) {
            Recycler<?> recycler = recyclerScreen.getRecycler();
            // No recycler counts the same as an idle one, so a screen without a recycler shows its
            // empty state.
            if (recycler == null || recycler.isIdle()) {
                recyclerScreen.showEmptyState();
            } else {
                recyclerScreen.showProgress();
            }
        }

        public static void updateEmptyText(@NotNull RecyclerScreen recyclerScreen) {
            int emptyTextRes;
            Recycler<?> recycler = recyclerScreen.getRecycler();
            if (recycler != null) {
                emptyTextRes = recycler.getEmptyTextRes();
            } else {
                // Fallback used only when there is no recycler at all.
                emptyTextRes = com.dorderio.core.R.string.no_results;
            }
            // A resource id of 0 means the recycler supplies literal text instead. For example, a
            // recycler returning 0 gets its getEmptyText() shown.
            if (emptyTextRes != 0) {
                ViewPropertiesKt.setTextResource(recyclerScreen.getTvEmpty(), emptyTextRes);
            } else {
                TextView tvEmpty = recyclerScreen.getTvEmpty();
                Recycler<?> currentRecycler = recyclerScreen.getRecycler();
                tvEmpty.setText(currentRecycler != null ? currentRecycler.getEmptyText() : null);
            }
        }

        public static void showProgress(@NotNull RecyclerScreen recyclerScreen) {
            // Clearing the label keeps a stale empty message from showing while loading.
            recyclerScreen.getTvEmpty().setText(null);
        }
    }

    @Nullable
    Recycler<?> getRecycler();

    @NotNull
    TextView getTvEmpty();

    void refreshState(int position);

    void showEmptyState();

    void showProgress();
}
