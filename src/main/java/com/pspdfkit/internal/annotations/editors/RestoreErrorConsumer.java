/*
 * A shared RxJava error consumer that sends any throwable raised while restoring the bound
 * annotation to the editor fragment's warning log.
 */
package com.pspdfkit.internal.annotations.editors;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.functions.Consumer;

/** Logs errors raised while restoring the bound annotation. */
/*package*/ final class RestoreErrorConsumer implements Consumer<Throwable> {
    static final Consumer<Throwable> instance = new RestoreErrorConsumer();

    private RestoreErrorConsumer() {}

    @Override
    public void accept(final @NonNull Throwable t) {
        AnnotationEditorFragment.logRestoreError(t);
    }
}
