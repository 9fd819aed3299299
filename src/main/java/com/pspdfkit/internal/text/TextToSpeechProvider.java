/*
 * Reads text aloud with the platform TextToSpeech engine, keeping at most one active runner in a
 * static field. speak cancels any runner in progress, then creates a new one for non-null text;
 * the engine initializes asynchronously and calls back onInit. On success the runner speaks the
 * text through an RxJava Completable on the background scheduler, and when the utterance finishes
 * it stops and shuts the engine down. cancelSpeechInProgress tears down the current runner at any
 * time and clears the field.
 */
package com.pspdfkit.internal.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.StringUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

public class TextToSpeechProvider {
    /**
     * Holds the runner from the latest speak call, or null after cancellation or when speak got
     * null text.
     */
    @SuppressLint("StaticFieldLeak") @Nullable private static TextToSpeechRunner currentTTSRunner;

    public static final class TextToSpeechRunner implements TextToSpeech.OnInitListener {
        @NonNull private final Context context;
        @NonNull private final TextToSpeech textToSpeech;
        @NonNull private final String text;
        @Nullable private Disposable textToSpeechDisposable;

        public TextToSpeechRunner(@NonNull Context context, @NonNull String text) {
            // The application context is kept because the runner lives in a static field and must
            // not hold on to the caller's Activity.
            this.context = context.getApplicationContext();
            this.textToSpeech = new TextToSpeech(this.context, this);
            this.text = StringUtils.removeLineBreaks(text);
        }

        public static void destroyRunner(TextToSpeechRunner runner) {
            runner.destroy();
        }

        @Override
        public void onInit(int status) {
            // On init failure a short toast is shown and nothing is spoken.
            if (status == TextToSpeech.ERROR) {
                Toast.makeText(context, R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
                return;
            }

            textToSpeechDisposable =
                    Completable.create(emitter -> {
                        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                                // Nothing to do here.
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // Only onDone completes the Completable, which triggers destroy;
                                // onStart and onError leave the engine running until
                                // cancelSpeechInProgress is called.
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String utteranceId) {
                                // Nothing to do here.
                            }
                        });
                        // QUEUE_FLUSH drops anything the engine was still speaking before starting
                        // this text.
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                    })
                    .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                    .subscribe(this::destroy, Functions.f);
        }

        /**
         * Disposes the subscription, then stops and shuts down the engine; a shut-down
         * TextToSpeech cannot be reused, so each speak call builds a new runner.
         */
        private void destroy() {
            textToSpeechDisposable = RxJavaUtils.safelyDispose(textToSpeechDisposable);
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    public static void speak(@NonNull Context context, @Nullable String text) {
        cancelSpeechInProgress();
        if (text != null) {
            currentTTSRunner = new TextToSpeechRunner(context, text);
        }
    }

    public static void cancelSpeechInProgress() {
        if (currentTTSRunner != null) {
            TextToSpeechRunner.destroyRunner(currentTTSRunner);
            currentTTSRunner = null;
        }
    }
}
