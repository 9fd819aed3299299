/*
 * Casts each received error to Throwable and passes it to MediaPlayer.logVideoAnnotationError, for
 * use wherever RxJava expects an error consumer.
 */
package com.pspdfkit.internal.views.page;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {
    public ErrorLogConsumer() {}

    @Override
    public final void accept(Object obj) {
        MediaPlayer.logVideoAnnotationError((Throwable) obj);
    }

    public ErrorLogConsumer(int i) {}
}
