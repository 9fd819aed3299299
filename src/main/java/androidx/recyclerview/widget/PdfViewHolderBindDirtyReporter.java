package androidx.recyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view holder that is told when RecyclerView marks its binding dirty (an update or invalidation),
 * so it can refresh what it registered for its old position.
 */
public abstract class PdfViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PdfViewHolderBindDirtyReporter(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void onViewHolderBindDirty();

    @Override
    void addFlags(int flags) {
        super.addFlags(flags);
        if ((flags & (FLAG_UPDATE | FLAG_INVALID)) != 0) {
            onViewHolderBindDirty();
        }
    }
}
