/*
 * Adapts an OutputStream for native code: writeData forwards each chunk to the stream and finish
 * closes it. Any IOException is caught and reported as false, so the native side only learns of
 * success or failure.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an {@link OutputStream} in a {@link NativeDataSink} to use it with Native APIs.
 */
public class OutputStreamDataSink extends NativeDataSink {
    @NonNull
    private final OutputStream outputStream;

    public OutputStreamDataSink(@NonNull final OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public boolean finish() {
        try {
            // Closing ends the stream, so writes after finish reach a closed stream.
            outputStream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean writeData(@NonNull final byte[] data) {

        try {
            this.outputStream.write(data);
        } catch (IOException e) {
            return false;
        }

        return true;
    }
}
