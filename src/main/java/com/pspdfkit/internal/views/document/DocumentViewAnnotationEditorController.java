/*
 * Opens annotation editors inside the hosting fragment and handles what happens when they close.
 * Both showAnnotationEditor and restoreAnnotationEditor attach the same kind of dismissal
 * listener. On dismissal, that listener looks up the editor's annotation in the view's current
 * document and applies a requested removal. It then syncs the annotation to its native counterpart
 * if it is attached, and tells the document view that the annotation changed.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editor.AnnotationEditor;
import com.pspdfkit.utils.PdfLog;

public class DocumentViewAnnotationEditorController implements AnnotationEditorController {

  /** The view that displays the document. */
  @NonNull private final DocumentView documentView;

  /** The fragment that is hosting this view. */
  @NonNull private final PdfFragment fragment;

  /** The listener that gets notified when annotation contents have been changed from the editor. */
  @NonNull private final OnEditRecordedListener onEditRecordedListener;

  private static final String TAG = "PSPDF.DVAnnotEditorCont";

  public DocumentViewAnnotationEditorController(
      @NonNull DocumentView documentView,
      @NonNull PdfFragment fragment,
      @NonNull OnEditRecordedListener onEditRecordedListener) {
    this.documentView = documentView;
    this.fragment = fragment;
    this.onEditRecordedListener = onEditRecordedListener;
  }

  /**
   * Recreates an editor from the fragment's saved state; a null result means there is nothing to
   * restore. The dismissal listener is set again so that a restored editor gets the same handling
   * as a newly shown one.
   */
  public void restoreAnnotationEditor() {
    final AnnotationEditor editor =
        AnnotationEditor.restoreFromState(fragment, onEditRecordedListener);

    if (editor != null) {
      editor.setOnDismissedListener(new OnAnnotationEditorDismissedListener());
    }
  }

  @Override
  public void showAnnotationEditor(@NonNull Annotation annotation, boolean animated) {
    AnnotationEditor editor =
        AnnotationEditor.forAnnotation(annotation, fragment, onEditRecordedListener);
    // forAnnotation can return null; in that case no editor is shown and no listener is attached.
    if (editor == null) {
      return;
    }

    editor.setOnDismissedListener(new OnAnnotationEditorDismissedListener());
    editor.show(animated);
  }

  public class OnAnnotationEditorDismissedListener
      implements AnnotationEditor.OnDismissedListener {

    /**
     * Private, so only the enclosing controller creates these listeners.
     */
    private OnAnnotationEditorDismissedListener() {}

    @Override
    public void onAnnotationEditorDismissed(
        @NonNull AnnotationEditor annotationEditor, boolean remove) {
      // Without a loaded document the annotation cannot be looked up, so the dismissal is ignored.
      final PdfDocument document = documentView.getDocument();
      if (document == null) {
        return;
      }
      annotationEditor
          .getAnnotation(document)
          .S1(
              annotation -> {
                // When removal is requested, note annotations are deleted from the page, while
                // other types only have their text contents cleared.
                if (remove) {
                  if (annotation.getType() == AnnotationType.NOTE) {
                    // Note annotations are removed from the page entirely.
                    document.getAnnotationProvider().removeAnnotationFromPage(annotation);

                    // Also deselect the Note, so it won't show as selected after getting deleted.
                    PageLayout page =
                        documentView.getChildWithPageIndex(annotation.getPageIndex());
                    if (page != null) {
                      page.getPageEditor().clearSelection();
                    }
                  } else {
                    annotation.setContents(null);
                  }
                }

                // Only attached annotations are synced to the native side.
                if (annotation.isAttached()) {
                  // Sync any edits done inside the editor with the bookkeeping object model of this
                  // Annotation.
                  annotation.getInternal().syncPropertiesToNativeAnnotation();
                }
                // Runs whether or not a removal happened.
                documentView.notifyAnnotationHasChanged(annotation);
              },
              err -> PdfLog.d(TAG, err, "Annotation to remove was not found!"));
    }
  }
}
