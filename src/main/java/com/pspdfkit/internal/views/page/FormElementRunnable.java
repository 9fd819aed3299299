/*
 * Captures a FormEditor and a FormElementView when constructed and, when run, passes both to the
 * static FormEditor.runForFormElement, so that call can be posted or scheduled as a plain
 * Runnable.
 */
package com.pspdfkit.internal.views.page;

import com.pspdfkit.internal.views.forms.FormElementView;

public final class FormElementRunnable implements Runnable {
    public final FormEditor formEditor;
    public final FormElementView formElementView;

    public FormElementRunnable(FormEditor formEditor, FormElementView formElementView) {
        this.formEditor = formEditor;
        this.formElementView = formElementView;
    }

    @Override
    public final void run() {
        FormEditor.runForFormElement(this.formEditor, this.formElementView);
    }
}
