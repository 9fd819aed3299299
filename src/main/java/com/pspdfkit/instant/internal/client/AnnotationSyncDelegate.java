package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;

/**
 * @exclude
 */
public interface AnnotationSyncDelegate {

    /**
     * Informs the delegate that the sync manager has started receiving data from the server.
     */
    void didBeginReceivingData(NativeServerDocumentLayer layer);

    /**
     * Informs the delegate that the sync manager has started a sync cycle.
     */
    void didBeginSyncCycle(NativeServerDocumentLayer layer);

    /**
     * Informs the delegate that the sync manager has developed a progress reporter to deliver the progress of current synchronization.
     *
     * @param requestType The request type that initiated this transfer.
     * @param oldProgressReporter The previous progress reporter. Can be null.
     * @param newProgressReporter The new progress reporter to which observers can be added.
     */
    void didBeginTransfer(@NonNull NativeServerDocumentLayer layer, @NonNull NativeSyncRequestType requestType, @Nullable NativeProgressReporter oldProgressReporter, @NonNull NativeProgressReporter newProgressReporter);

    /**
     * Informs the delegate that downloading or uploading annotations failed with an error.
     *
     * @param error The error that caused the synchronization to fail.
     */
    void didFailSyncing(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError error);

    /**
     * Informs the delegate that the document layer has completed a sync cycle.
     *
     * See {@link #didFailSyncing(NativeServerDocumentLayer, NativeInstantError)} for failure events.
     */
    void didFinishSyncing(@NonNull NativeServerDocumentLayer layer);

    /**
     * Requests the delegate to apply downloaded changes to the annotation store.
     *
     * @param serverChangeApplicator An object responsible for applying the downloaded changes.
     */
    void wantsToApplyChanges(@NonNull NativeServerDocumentLayer layer, @NonNull NativeServerChangeApplicator serverChangeApplicator);

}
