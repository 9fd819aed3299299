/*
 * RxJava action that, when run, calls the static FormEditor.onFormActionComplete with no
 * arguments.
 */
package com.pspdfkit.internal.views.page;

import io.reactivex.rxjava3.functions.Action;

public final class FormEditorAction implements Action {
    public FormEditorAction() {}

    @Override
    public final void run() {
        FormEditor.onFormActionComplete();
    }

    public FormEditorAction(int i) {}
}
