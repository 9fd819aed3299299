package com.dorderio.core.base.recycler;

import android.widget.TextView;

import com.dorderio.core.util.ViewPropertiesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;

@Metadata(d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0004\bf\u0018\u00002\u00020\u0001J\u0017\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H\u0016\u00a2\u0006\u0004\b\u0005\u0010\u0006J\u000f\u0010\u0007\u001a\u00020\u0004H\u0016\u00a2\u0006\u0004\b\u0007\u0010\bJ\u000f\u0010\t\u001a\u00020\u0004H\u0016\u00a2\u0006\u0004\b\t\u0010\bR\u001a\u0010\r\u001a\b\u0012\u0002\b\u0003\u0018\u00010\n8&X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u000b\u0010\fR\u0014\u0010\u0011\u001a\u00020\u000e8&X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u000f\u0010\u0010\u00a8\u0006\u0012", d2 = {"Lcom/dorderio/core/base/recycler/d;",
        "", "", "position", "Lkotlin/b2;", "a", "(I)V", "h", "()V", "g", "Lcom/dorderio/core/base/recycler/Recycler;",
        "N", "()Lcom/dorderio/core/base/recycler/Recycler;", "recycler", "Landroid/widget/TextView;", "j",
        "()Landroid/widget/TextView;", "tvEmpty", "Core_release"}, k = 1, mv = {1, 9, 0})
public interface RecyclerScreen {

    @Metadata(k = 3, mv = {1, 9, 0}, xi = 48)
    final class RecyclerScreenDefaults {
        public static void refreshState(@NotNull RecyclerScreen recyclerScreen, int position) {
            Recycler<?> recycler = recyclerScreen.getRecycler();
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
                emptyTextRes = com.dorderio.core.R.string.no_results;
            }
            if (emptyTextRes != 0) {
                ViewPropertiesKt.setTextResource(recyclerScreen.getTvEmpty(), emptyTextRes);
            } else {
                TextView tvEmpty = recyclerScreen.getTvEmpty();
                Recycler<?> currentRecycler = recyclerScreen.getRecycler();
                tvEmpty.setText(currentRecycler != null ? currentRecycler.getEmptyText() : null);
            }
        }

        public static void showProgress(@NotNull RecyclerScreen recyclerScreen) {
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
