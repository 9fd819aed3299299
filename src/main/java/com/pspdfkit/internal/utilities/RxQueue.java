/*
 * Serves as an event bus on a serialized PublishProcessor: post emits to current subscribers,
 * clearSubscriptions completes the processor and ends their streams, and queue replaces a
 * terminated processor before handing out a new stream.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

public class RxQueue<T> {
    /**
     * toSerialized lets post run from several threads, and volatile makes a replacement visible to
     * them.
     */
    private volatile FlowableProcessor<T> queueBus = PublishProcessor.<T>create().toSerialized();

    public void clearSubscriptions() {
        queueBus.onComplete();
    }

    public void post(@NonNull T item) {
        queueBus.onNext(item);
    }

    @NonNull
    public Flowable<T> queue() {
        synchronized (this) {
            // If queueBus was terminated by an earlier clearSubscriptions call, create a new one.
            if (queueBus.hasComplete() || queueBus.hasThrowable()) {
                queueBus = PublishProcessor.<T>create().toSerialized();
            }
            // Buffers items for slow subscribers instead of failing on backpressure.
            return queueBus.onBackpressureBuffer();
        }
    }
}
