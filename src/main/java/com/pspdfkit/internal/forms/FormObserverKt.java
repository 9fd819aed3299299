package com.pspdfkit.internal.forms;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormField;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(
   mv = {1, 9, 0},
   k = 2,
   xi = 48,
   d1 = {"\0\u0018\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\u001a\u0016\u0010\u0002\u001a\u0004\u0018\u00010\u0003*\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0002\"\u000e\u0010\0\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007"},
   d2 = {"LOG_TAG", "", "getFormElement", "Lcom/pspdfkit/forms/FormElement;", "Lcom/pspdfkit/forms/FormField;", "annotationObjectNumber", "", "pspdfkit_release"}
)
public final class FormObserverKt {
   @NotNull
   private static final String LOG_TAG = "PSPDF.FormObserver";

   static final FormElement getFormElement(FormField field, int annotationObjectNumber) {
      for (FormElement element : field.getFormElements()) {
         if (element.getAnnotation().getObjectNumber() == annotationObjectNumber) {
            return element;
         }
      }
      return null;
   }
}
