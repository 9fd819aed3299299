/*
 * Bundles an ordered list of edits into one Edit, so a group of changes can be undone or redone as
 * a single step.
 */
package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class CompoundEdit implements Edit {

    @NonNull
    private final List<? extends Edit> edits;

    public CompoundEdit(@NonNull List<? extends Edit> edits) {
        this.edits = edits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompoundEdit)) {
            return false;
        }
        CompoundEdit that = (CompoundEdit) o;
        // Equality follows the list's equals, so two compound edits holding equal inner edits in
        // the same order are equal.
        return Objects.equals(edits, that.edits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(edits);
    }

    @NonNull
    public List<? extends Edit> getEdits() {
        return edits;
    }
}
