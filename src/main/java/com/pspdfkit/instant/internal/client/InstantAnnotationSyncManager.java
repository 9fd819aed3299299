package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantSyncException;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.document.InternalInstantPdfDocument;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressObserver;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestHint;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;
import com.pspdfkit.instant.internal.utilities.HelpersKt;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashSet;

/**
 * Manages the synchronization process of annotations and publishes progress.
 */
public final class InstantAnnotationSyncManager implements AnnotationSyncDelegate {

    private static final InstantProgress PROGRESS_FINAL_STATE = new InstantProgress(100, true);

    @NonNull
    private final String LOG_TAG = "PSPDF.InstAnnotSyncMgr";

    @NonNull
    private final InternalInstantPdfDocument document;

    @NonNull
    private final InternalInstantDocumentDescriptor instantDocumentDescriptor;

    @NonNull
    private final InstantDocumentDelegate documentDelegate;

    @NonNull
    private PublishSubject<InstantProgress> instantProgressPublishSubject = PublishSubject.create();

    @Nullable
    private NativeProgressObserver progressObserver;

    @Nullable
    private NativeProgressReporter progressReporter;

    public InstantAnnotationSyncManager(@NonNull final InternalInstantPdfDocument document) {

        this.document = document;
        instantDocumentDescriptor = document.getInstantDocumentDescriptor().getInternal();
        documentDelegate = instantDocumentDescriptor.getDocumentDelegate();
        // This registers the manager so native sync callbacks reach it.
        documentDelegate.setAnnotationSyncDelegate(this);
    }

    private void applySyncChanges(@NonNull final NativeServerChangeApplicator serverChangeApplicator) {
        // Ensure that only one reader/writer has access to provider/annotation map when applying sync changes on a background thread
        synchronized (document.getAnnotationProvider()) {
            // Provider state is written to the backend before server changes are applied on top of
            // it.
            document.getAnnotationProvider().synchronizeToBackend();

            final HashSet<Integer> invalidatedPages = serverChangeApplicator.apply().getInvalidatedPages();

            // A null set means no pages were reported, so no cached annotations are refreshed.
            if (invalidatedPages != null) {
                document.getAnnotationProvider().refreshCachedAnnotationsForPages(invalidatedPages);
            }
        }
    }

    @NonNull
    private static InstantSyncException getAnnotationSyncException(@NonNull final NativeInstantError error) {
        return new InstantSyncException(NativeConverters.convertNativeErrorCodeToInstantErrorCode(error.getCode()), error.getMessage(), error.getUnderlyingError());
    }

    @SuppressWarnings("WeakerAccess")
    public static class AnnotationSyncProgressObserver extends NativeProgressObserver {

        @NonNull
        private final Observer<InstantProgress> progressObserver;

        private AnnotationSyncProgressObserver(@NonNull final Observer<InstantProgress> progressObserver) {
            this.progressObserver = progressObserver;
        }

        @Override
        public void onProgress(@NonNull final NativeProgressReporter reporter) {
            progressObserver.onNext(new InstantProgress((int) reporter.getCurrentProgress(), reporter.isInFinalState()));
        }

        @Override
        public void onSuccess(@NonNull final NativeProgressReporter reporter) {
            // Successful completion is implicitly triggered via didFinishSyncing(_)
        }

        @Override
        public void onError(@NonNull final NativeProgressReporter reporter, @NonNull final NativeInstantError error) {
            // Errors are implicitly triggered via didFailSyncing(_)
        }

        @Override
        public void onCancellation(@NonNull final NativeProgressReporter reporter) {
            // Cancellation is ignored.
        }
    }

    /**
     * Resets the synchronization lifecycle state of the manager. Called when a sync attempt completes, either successfully or with an error.
     */
    private synchronized void resetSyncProgress() {
        if (progressReporter != null && progressObserver != null) {
            progressReporter.removeObserver(progressObserver);
            progressReporter = null;
            progressObserver = null;
        }

        // A new subject is needed because a PublishSubject that has received onError or onComplete
        // emits nothing more. Without the swap, every later syncAnnotationsAsync subscriber would
        // get only the old terminal event.
        instantProgressPublishSubject = PublishSubject.create();
    }

    private void startAnnotationSync(final boolean shouldPushChanges, final boolean shouldListenForNewChanges) {
        NativeSyncRequestHint syncRequestHint = shouldListenForNewChanges ? NativeSyncRequestHint.LISTEN_FOR_UPDATES : NativeSyncRequestHint.FETCH_UPDATES;

        if (shouldPushChanges) {
            // Pushing changes takes precedence over fetching or listening for updates.
            syncRequestHint = NativeSyncRequestHint.PUSH_CHANGES;
        }

        // Ensure no background writer is trying to modify the local annotation cache backing this provider while synching
        synchronized (document.getAnnotationProvider()) {
            final NativeInstantError error = instantDocumentDescriptor.getNativeServerDocumentLayer().startSyncingWithHint(syncRequestHint);
            if (error != null) {
                // A failure to start is published like a failure during sync, but it is not
                // restarted here, since a restart would fail again at once.
                final InstantSyncException exception = getAnnotationSyncException(error);
                instantProgressPublishSubject.onError(exception);
                resetSyncProgress();
                documentDelegate.notifySyncError(exception);
                documentDelegate.notifyDocumentStateChanged();
            }
        }
    }

    //region AnnotationSyncDelegate

    @Override
    public void didBeginReceivingData(final NativeServerDocumentLayer layer) {
        documentDelegate.notifyDocumentStateChanged();
    }

    @Override
    public void didBeginSyncCycle(final NativeServerDocumentLayer layer) {
        documentDelegate.notifySyncStarted();
    }

    @Override
    public synchronized void didBeginTransfer(@NonNull final NativeServerDocumentLayer layer, @NonNull final NativeSyncRequestType requestType, @Nullable final NativeProgressReporter oldProgressReporter, @NonNull final NativeProgressReporter newProgressReporter) {
        // If there's a non-matching progress reporter already in use, ignore this callback
        // .. otherwise, register a new observer to send progress updates.
        if (this.progressReporter == null || this.progressReporter == oldProgressReporter) {
            this.progressReporter = newProgressReporter;
            // The observer keeps the subject that is current now. Replacing the field later does
            // not redirect the progress of this transfer.
            this.progressObserver = new AnnotationSyncProgressObserver(instantProgressPublishSubject);
            newProgressReporter.addObserver(this.progressObserver);

            // Listen requests don't notify a state change at transfer start.
            if (requestType != NativeSyncRequestType.LISTEN_FOR_CHANGES) {
                // For all request types other than listening for changes, notify the state change here.
                documentDelegate.notifyDocumentStateChanged();
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void wantsToApplyChanges(@NonNull final NativeServerDocumentLayer layer, @NonNull final NativeServerChangeApplicator serverChangeApplicator) {

        // The rendering write lock is taken before the provider monitor in applySyncChanges. Other
        // code that takes both locks has to use this same order.
        document.getRenderingLock().writeLock().lock();

        try {
            applySyncChanges(serverChangeApplicator);
        } finally {
            document.getRenderingLock().writeLock().unlock();
        }

        // Notify the server that the host app state has been refreshed after application of the new changes
        instantDocumentDescriptor.getNativeServerDocumentLayer().didRefreshAfterApplyingChanges(serverChangeApplicator, document.isListeningToServerChanges());
    }

    @Override
    public void didFailSyncing(@NonNull final NativeServerDocumentLayer layer, @NonNull final NativeInstantError error) {
        final InstantSyncException exception = getAnnotationSyncException(error);
        // The error must reach the current subject before resetSyncProgress replaces it. Otherwise
        // subscribers waiting on this sync would never be told it failed.
        instantProgressPublishSubject.onError(exception);

        resetSyncProgress();

        documentDelegate.notifySyncError(exception);
        documentDelegate.notifyDocumentStateChanged();

        // Errors that cannot be retried are only logged. Any other error restarts the sync at
        // once, with no delay and no retry limit. The restart never pushes and listens only if the
        // document is listening.
        if (HelpersKt.shouldErrorPreventServerSync(exception.getErrorCode())) {
            // Only log this error, but make no further attempts to sync.
            PdfLog.e(LOG_TAG, "Failed sync. ID: %s; Message: %s", exception.getErrorCode().name(), exception.getMessage());
        } else {
            // Retry the annotation sync.
            startAnnotationSync(false, document.isListeningToServerChanges());
        }
    }

    @Override
    public void didFinishSyncing(@NonNull final NativeServerDocumentLayer layer) {
        // The final 100% progress and completion go to the current subject before
        // resetSyncProgress swaps it out.
        instantProgressPublishSubject.onNext(PROGRESS_FINAL_STATE);
        instantProgressPublishSubject.onComplete();

        resetSyncProgress();

        documentDelegate.notifySyncFinished();
        documentDelegate.notifyDocumentStateChanged();
    }

    //endregion

    /**
     * Initiates an asynchronous synchronization of annotations with the server.
     */
    @NonNull
    public Flowable<InstantProgress> syncAnnotationsAsync(final boolean shouldPushChanges, final boolean shouldListenForNewChanges) {
        // Because of defer, each subscription starts its own sync. The subject is read before the
        // start, and progress a PublishSubject emits before the subscription is lost. LATEST keeps
        // only the newest progress for slow subscribers.
        return Flowable.defer(() -> {

            final PublishSubject<InstantProgress> progressSubject = instantProgressPublishSubject;

            startAnnotationSync(shouldPushChanges, shouldListenForNewChanges);

            return progressSubject.toFlowable(BackpressureStrategy.LATEST);
        });
    }

}
