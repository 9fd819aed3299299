/*
 * Wraps a native server-document download in an RxJava Flowable of InstantProgress values and lets
 * only one download run at a time per downloader. downloadDocumentAsync moves the shared state
 * from IDLE to RUNNING under the instance lock. It then starts the native download with an
 * observer built for that subscriber and keeps the returned reporter. The observer forwards
 * progress to the emitter; on success, cancellation or error it calls finish, which clears the
 * observer and reporter and sets FINISHED or returns to IDLE. Once FINISHED, new subscribers get
 * only the final progress and completion.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantDownloadException;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressObserver;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeProgressReporterResult;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

public final class InstantDocumentDownloader {
    /**
     * Emitted as the last item of a successful download and replayed to every subscriber after
     * one: progress 100 with the final-state flag set.
     */
    public static final InstantProgress PROGRESS_FINAL_STATE = new InstantProgress(100, true);

    /**
     * After a failed or cancelled download the state returns to IDLE, so a later subscription can
     * retry; only success reaches FINISHED.
     */
    public enum State {
        IDLE,
        RUNNING,
        FINISHED
    }

    @NonNull private final NativeServerDocumentLayer nativeServerDocument;
    /**
     * Set when a subscription starts the download; finish clears it, together with the reporter.
     */
    @Nullable private NativeProgressObserver nativeProgressObserver;
    @Nullable private NativeProgressReporter nativeProgressReporter;
    @NonNull private State state = State.IDLE;

    public InstantDocumentDownloader(@NonNull NativeServerDocumentLayer nativeServerDocument) {
        this.nativeServerDocument = nativeServerDocument;
    }

    /**
     * Does nothing unless RUNNING, so a second terminal callback, or the start-failure path,
     * cannot change the state twice.
     */
    private synchronized void finish(boolean success) {
        if (state != State.RUNNING) {
            return;
        }
        nativeProgressObserver = null;
        nativeProgressReporter = null;
        state = success ? State.FINISHED : State.IDLE;
    }

    @NonNull
    private InstantDownloadException getDownloadException(@NonNull NativeInstantError error) {
        return new InstantDownloadException(NativeConverters.convertNativeErrorCodeToInstantErrorCode(error.getCode()),
                error.getMessage(), error.getUnderlyingError());
    }

    /**
     * Returns a new instance of an observer that will maintain state of the progress per
     * subscriber. Whenever a disposal happens the created NativeProgressObserver will
     * cancel the NativeProgressReporter that is tied to the subscriber.
     */
    @NonNull
    private NativeProgressObserver getProgressObserver(@NonNull FlowableEmitter<InstantProgress> emitter) {
        return new NativeProgressObserver() {
            @Override
            public void onProgress(@NonNull NativeProgressReporter nativeProgressReporter) {
                // A disposed subscriber gets no more items; its native reporter is cancelled
                // instead.
                if (emitter.isCancelled()) {
                    nativeProgressReporter.cancel();
                } else {
                    emitter.onNext(
                            new InstantProgress((int) nativeProgressReporter.getCurrentProgress(),
                                    nativeProgressReporter.isInFinalState()));
                }
            }

            @Override
            public void onSuccess(@NonNull NativeProgressReporter nativeProgressReporter) {
                // The state becomes FINISHED before completion is emitted, so code reacting to
                // completion already sees the finished state.
                finish(true);
                if (!emitter.isCancelled()) {
                    emitter.onNext(PROGRESS_FINAL_STATE);
                    emitter.onComplete();
                }
            }

            @Override
            public void onCancellation(@NonNull NativeProgressReporter nativeProgressReporter) {
                finish(false);
                if (!emitter.isCancelled()) {
                    // Native cancellation reaches the subscriber as a USER_CANCELLED error rather
                    // than a plain completion.
                    emitter.onError(new InstantDownloadException(InstantErrorCode.USER_CANCELLED, "Download canceled", null));
                }
            }

            @Override
            public void onError(@NonNull NativeProgressReporter nativeProgressReporter,
                                @NonNull NativeInstantError nativeInstantError) {
                finish(false);
                if (!emitter.isCancelled()) {
                    emitter.onError(getDownloadException(nativeInstantError));
                }
            }
        };
    }

    @NonNull
    public Flowable<InstantProgress> downloadDocumentAsync(@NonNull InstantJwt jwt) {
        // This early check runs when the Flowable is built; the state is checked again under the
        // lock at subscription, since it may change in between.
        return state == State.FINISHED ? Flowable.fromArray(PROGRESS_FINAL_STATE) : Flowable.create(emitter -> {
            synchronized (this) {
                if (state == State.FINISHED) {
                    emitter.onNext(PROGRESS_FINAL_STATE);
                    emitter.onComplete();
                    return;
                }
                // Only RUNNING gets here; the subscriber gets an error and the running download is
                // left untouched.
                if (state != State.IDLE) {
                    emitter.onError(new InstantDownloadException("Download is already running."));
                    return;
                }
                state = State.RUNNING;
            }

            nativeProgressObserver = getProgressObserver(emitter);
            NativeProgressReporterResult result =
                    nativeServerDocument.downloadDocument(jwt.getNativeJwt(), nativeProgressObserver);

            // If the download could not start, the error message gets a prefix, and finish(false)
            // returns the state to IDLE.
            if (result.isError()) {
                nativeProgressReporter = null;
                NativeInstantError error = result.error();
                InstantErrorCode code =
                        NativeConverters.convertNativeErrorCodeToInstantErrorCode(error.getCode());
                emitter.onError(new InstantDownloadException(code,
                        "Could not start document download: " + error.getMessage(),
                        error.getUnderlyingError()));
                finish(false);
            } else {
                nativeProgressReporter = result.value();
            }
        }, BackpressureStrategy.LATEST);
    }
}
