/*
 * Collects listeners for annotation selection, deselection, creation mode, creation-mode settings,
 * editing mode and annotation updates, and fans each event out to the matching listeners. The
 * notify methods forward events synchronously, after checking that they run on the UI thread.
 * Update events reach this object only while it is registered with the current document's
 * annotation provider. That registration is re-evaluated whenever the update-listener collection
 * changes or a document is set: the object adds itself when update listeners exist and removes
 * itself when none remain. Provider callbacks are re-posted to the main thread before being
 * forwarded, and no provider events flow until setDocument has been called.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that manages listeners registered for annotation events.
 */
public class AnnotationListenersCollection
        implements AnnotationEventDispatcher, AnnotationProvider.OnAnnotationUpdatedListener {

  /**
   * Listeners for single selections and for the end of a selection, also asked to approve a
   * selection beforehand; three notify methods iterate this collection.
   */
  @NonNull
  private final ListenerCollection<AnnotationManager.OnAnnotationSelectedListener>
      annotationSelectedListeners = new ListenerCollection<>();

  /**
   * Only notifyAnnotationDeselected iterates these listeners.
   */
  @NonNull
  private final ListenerCollection<AnnotationManager.OnAnnotationDeselectedListener>
      annotationDeselectedListeners = new ListenerCollection<>();

  /**
   * Receives the enter, change and exit events of annotation creation mode.
   */
  @NonNull
  private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeChangeListener>
      annotationCreationModeChangeListeners = new ListenerCollection<>();

  /**
   * Only notifyAnnotationCreationModeSettingsChanged iterates these listeners, separately from the
   * creation-mode enter, change and exit events.
   */
  @NonNull
  private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener>
      annotationCreationModeSettingsChangeListeners = new ListenerCollection<>();

  /**
   * Receives the enter, change and exit events of annotation editing mode.
   */
  @NonNull
  private final ListenerCollection<AnnotationManager.OnAnnotationEditingModeChangeListener>
      annotationEditingModeChangeListeners = new ListenerCollection<>();

  /** Document whose annotation provider this collection listens to. */
  @Nullable private PdfDocument document;

  /** Notifications that are sent when the annotations of the document are changed. */
  @NonNull
  private final ListenerCollection<AnnotationProvider.OnAnnotationUpdatedListener>
      annotationUpdatedListeners =
          new ListenerCollection<>(listeners -> onAnnotationUpdatedListenersChanged());

  /**
   * Provides the UI-thread check used by every notify method and the main-thread posting used by
   * the provider callbacks.
   */
  @NonNull private final Threading threading;

  /**
   * Starts without a document, so no provider registration happens until setDocument is called.
   */
  public AnnotationListenersCollection(@NonNull Threading threading) {
    this.threading = threading;
  }

  /**
   * Called at the start of every notify method; add, remove, clear and the provider callbacks do
   * not call it.
   */
  private void ensureUiThread() {
    threading.ensureUiThread("Annotation listeners touched on non ui thread.");
  }

  /**
   * Keeps this object registered with the provider exactly when it has listeners to forward to.
   * For example, adding the first update listener leads here and registers it, and removing the
   * last one unregisters it. With no document yet it returns early, and setDocument re-runs it
   * later.
   */
  private void onAnnotationUpdatedListenersChanged() {
    if (document == null) {
      return;
    }
    if (annotationUpdatedListeners.isEmpty()) {
      document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
    } else {
      document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
    }
  }

  @Override
  public void addOnAnnotationCreationModeChangeListener(
      @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
    annotationCreationModeChangeListeners.add(listener);
  }

  @Override
  public void addOnAnnotationCreationModeSettingsChangeListener(
      @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
    annotationCreationModeSettingsChangeListeners.add(listener);
  }

  @Override
  public void addOnAnnotationDeselectedListener(
      @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
    annotationDeselectedListeners.add(listener);
  }

  @Override
  public void addOnAnnotationEditingModeChangeListener(
      @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
    annotationEditingModeChangeListeners.add(listener);
  }

  @Override
  public void addOnAnnotationSelectedListener(
      @NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
    annotationSelectedListeners.add(listener);
  }

  @Override
  public void addOnAnnotationUpdatedListener(
      @NonNull final AnnotationProvider.OnAnnotationUpdatedListener listener) {
    // Adding to this collection runs its change callback, which can register this object with the
    // document's annotation provider.
    annotationUpdatedListeners.add(listener);
  }

  /**
   * Drops every listener of all six kinds but keeps the document reference, so a later update
   * listener can register with the same provider again.
   */
  public void clear() {
    annotationUpdatedListeners.clear();
    annotationCreationModeChangeListeners.clear();
    annotationCreationModeSettingsChangeListeners.clear();
    annotationEditingModeChangeListeners.clear();
    annotationSelectedListeners.clear();
    annotationDeselectedListeners.clear();
  }

  /**
   * Each getter returns a new ArrayList copied from the collection, so callers can iterate or
   * change the list without affecting the registered listeners.
   */
  public List<AnnotationManager.OnAnnotationDeselectedListener> getAnnotationDeselectedListeners() {
    return new ArrayList<>(annotationDeselectedListeners.get());
  }

  public List<AnnotationManager.OnAnnotationSelectedListener> getAnnotationSelectedListeners() {
    return new ArrayList<>(annotationSelectedListeners.get());
  }

  public List<AnnotationProvider.OnAnnotationUpdatedListener> getAnnotationUpdatedListeners() {
    return new ArrayList<>(annotationUpdatedListeners.get());
  }

  /**
   * Listeners are called one after another on the calling thread; an exception thrown by one
   * leaves the later ones uncalled.
   */
  @Override
  public void notifyAnnotationCreationModeChanged(@NonNull AnnotationCreationController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener :
        annotationCreationModeChangeListeners) {
      listener.onChangeAnnotationCreationMode(controller);
    }
  }

  @Override
  public void notifyAnnotationCreationModeEntered(@NonNull AnnotationCreationController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener :
        annotationCreationModeChangeListeners) {
      listener.onEnterAnnotationCreationMode(controller);
    }
  }

  @Override
  public void notifyAnnotationCreationModeExited(@NonNull AnnotationCreationController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationCreationModeChangeListener listener :
        annotationCreationModeChangeListeners) {
      listener.onExitAnnotationCreationMode(controller);
    }
  }

  @Override
  public void notifyAnnotationCreationModeSettingsChanged(@NonNull AnnotationCreationController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener :
        annotationCreationModeSettingsChangeListeners) {
      listener.onAnnotationCreationModeSettingsChange(controller);
    }
  }

  /**
   * The fromUser flag is passed through unchanged to every deselected listener.
   */
  @Override
  public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationDeselectedListener listener : annotationDeselectedListeners) {
      listener.onAnnotationDeselected(annotation, fromUser);
    }
  }

  @Override
  public void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener :
        annotationEditingModeChangeListeners) {
      listener.onChangeAnnotationEditingMode(controller);
    }
  }

  @Override
  public void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener :
        annotationEditingModeChangeListeners) {
      listener.onEnterAnnotationEditingMode(controller);
    }
  }

  @Override
  public void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController controller) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationEditingModeChangeListener listener :
        annotationEditingModeChangeListeners) {
      listener.onExitAnnotationEditingMode(controller);
    }
  }

  @Override
  public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUser) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
      listener.onAnnotationSelected(annotation, fromUser);
    }
  }

  /**
   * Uses the same listeners as notifyAnnotationSelected, but passes the whole list of selected
   * annotations at once.
   */
  @Override
  public void notifyAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean fromUser) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
      listener.onAnnotationSelectionFinished(annotations, fromUser);
    }
  }

  /**
   * Gives every selected listener a veto. The first listener that returns false ends the loop, and
   * the method returns false without asking the later ones. With listeners A, B and C, where B
   * returns false, C is never called. With no listeners, true is returned and the selection is
   * allowed.
   */
  @Override
  public boolean notifyPrepareAnnotationSelection(
      @NonNull AnnotationSelectionController controller,
      @NonNull Annotation annotation,
      boolean fromUser) {
    ensureUiThread();

    for (final AnnotationManager.OnAnnotationSelectedListener listener : annotationSelectedListeners) {
      if (!listener.onPrepareAnnotationSelection(controller, annotation, fromUser)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The forwarding loop runs inside threading.runOnTheMainThread, so update listeners are called
   * there rather than on whichever thread invoked this callback.
   */
  @Override
  public void onAnnotationCreated(@NonNull final Annotation annotation) {
    threading.runOnTheMainThread(
        () -> {
          for (final AnnotationProvider.OnAnnotationUpdatedListener listener :
              annotationUpdatedListeners) {
            listener.onAnnotationCreated(annotation);
          }
        });
  }

  @Override
  public void onAnnotationRemoved(@NonNull final Annotation annotation) {
    threading.runOnTheMainThread(
        () -> {
          for (final AnnotationProvider.OnAnnotationUpdatedListener listener :
              annotationUpdatedListeners) {
            listener.onAnnotationRemoved(annotation);
          }
        });
  }

  @Override
  public void onAnnotationUpdated(@NonNull final Annotation annotation) {
    threading.runOnTheMainThread(
        () -> {
          for (final AnnotationProvider.OnAnnotationUpdatedListener listener :
              annotationUpdatedListeners) {
            listener.onAnnotationUpdated(annotation);
          }
        });
  }

  /**
   * The posted lambda captures pageIndex and both order lists and forwards them unchanged.
   */
  @Override
  public void onAnnotationZOrderChanged(
      final int pageIndex,
      @NonNull final List<Annotation> oldOrder,
      @NonNull final List<Annotation> newOrder) {
    threading.runOnTheMainThread(
        () -> {
          for (final AnnotationProvider.OnAnnotationUpdatedListener listener :
              annotationUpdatedListeners) {
            listener.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder);
          }
        });
  }

  @Override
  public void removeOnAnnotationCreationModeChangeListener(
      @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
    annotationCreationModeChangeListeners.remove(listener);
  }

  @Override
  public void removeOnAnnotationCreationModeSettingsChangeListener(
      @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
    annotationCreationModeSettingsChangeListeners.remove(listener);
  }

  @Override
  public void removeOnAnnotationDeselectedListener(
      @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
    annotationDeselectedListeners.remove(listener);
  }

  @Override
  public void removeOnAnnotationEditingModeChangeListener(
      @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
    annotationEditingModeChangeListeners.remove(listener);
  }

  @Override
  public void removeOnAnnotationSelectedListener(
      @NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
    annotationSelectedListeners.remove(listener);
  }

  @Override
  public void removeOnAnnotationUpdatedListener(
      @NonNull final AnnotationProvider.OnAnnotationUpdatedListener listener) {
    // Removing from this collection runs the change callback, so removing the last update listener
    // unregisters this object from the provider.
    annotationUpdatedListeners.remove(listener);
  }

  /**
   * Moves the provider registration to the given document. For a different document, this object
   * is first removed from the old provider; passing the same document skips that step. The new
   * provider then gets this object added or removed, depending on whether update listeners exist.
   */
  public void setDocument(@NonNull PdfDocument document) {
    if (this.document != null && this.document != document) {
      this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
    }
    this.document = document;
    onAnnotationUpdatedListenersChanged();
  }
}
