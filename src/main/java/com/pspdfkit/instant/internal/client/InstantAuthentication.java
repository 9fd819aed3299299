/*
 * Re-authenticates an Instant document's server layer with a new JWT and reports the outcome as an
 * RxJava Completable. The token is parsed against the descriptor's document id and layer name. If
 * it equals the token the native layer already holds, the call completes at once. Otherwise each
 * subscription registers a listener and then hands the token to the native layer. The listener
 * ends the Completable and unregisters itself when that token succeeds or any authentication
 * fails.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeInstantJWT;
import com.pspdfkit.instant.listeners.InstantDocumentListener;
import com.pspdfkit.instant.listeners.SimpleInstantDocumentListener;
import com.pspdfkit.internal.utilities.Preconditions;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

public class InstantAuthentication {

    @NonNull
    private final InternalInstantDocumentDescriptor documentDescriptor;

    public InstantAuthentication(@NonNull final InternalInstantDocumentDescriptor documentDescriptor) {
        this.documentDescriptor = documentDescriptor;
    }

    @NonNull
    private InstantDocumentListener getAuthenticationListener(@NonNull final String jwt, @NonNull final CompletableEmitter emitter) {
        return new SimpleInstantDocumentListener() {
            @Override
            public void onAuthenticationFailed(@NonNull final InstantPdfDocument document, @NonNull final InstantException exception) {
                // The listener is removed on every authentication failure, whichever token the
                // failure concerns.
                finish();
                // Emitting onError after disposal would send an undeliverable error to RxJava's
                // global handler, so the emitter is checked first.
                if (!emitter.isDisposed()) {
                    emitter.onError(exception);
                }
            }

            @Override
            public void onAuthenticationFinished(@NonNull final InstantPdfDocument document, @NonNull final String receivedJwt) {
                // Results for other tokens are ignored and the listener stays registered
                // until the requested token finishes.
                if (jwt.equals(receivedJwt)) {
                    finish();
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }

            private void finish() {
                documentDescriptor.getDocumentDelegate().removeInstantDocumentListener(this);
            }
        };
    }

    /**
     * Re-authenticates the document with a JWT.
     *
     * @param jwtString JWT to use for the authentication.
     *
     * @return Any authentication errors are delivered through a completable.
     */
    public Completable reAuthenticateWithJWT(@NonNull final String jwtString) {
        Preconditions.requireArgumentNotNull(jwtString, "JWT");

        // An InstantException from parsing is returned as Completable.error, so it reaches the
        // subscriber instead of being thrown to the caller.
        try {
            //Check if JWT can be parsed
            final InstantJwt instantJwt = InstantJwt.parse(jwtString, documentDescriptor.getDocumentId(), documentDescriptor.getLayerName());

            final NativeInstantJWT currentJwt = documentDescriptor.getNativeServerDocumentLayer().getJWT();
            if (currentJwt != null && jwtString.equals(currentJwt.rawValue())) { // Just ignore if they've set themselves the same jwt.
                return Completable.complete();
            }

            //return a Completable that will complete after authentication has succeeded
            return Completable.create(emitter -> {
                final InstantDocumentListener listener = getAuthenticationListener(jwtString, emitter);
                // Disposing the subscription unregisters the listener, so an abandoned request
                // leaves no listener behind.
                emitter.setCancellable(() -> documentDescriptor.getDocumentDelegate().removeInstantDocumentListener(listener));

                // The listener is registered before the token is sent, so a result reported
                // straight away is not missed.
                documentDescriptor.getDocumentDelegate().addInstantDocumentListener(listener);
                // This runs once per subscription, so subscribing twice sends the token twice.
                documentDescriptor.getNativeServerDocumentLayer().updateAuthenticationToken(instantJwt.getNativeJwt());
            });
        } catch (final InstantException e) {
            return Completable.error(e);
        }
    }
}
