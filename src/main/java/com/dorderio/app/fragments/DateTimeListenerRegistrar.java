package com.dorderio.app.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;

@Metadata(d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J%\u0010\u0007\u001a\u00020\u00062\b\u0010\u0003\u001a\u0004\u0018\u00010\u00022\n\b\u0002\u0010\u0005\u001a\u0004\u0018\u00010\u0004H&\u00a2\u0006\u0004\b\u0007\u0010\b\u00a8\u0006\t", d2 = {"Lcom/dorderio/app/fragments/q;", "", "Landroid/app/DatePickerDialog$OnDateSetListener;", "dateListener", "Landroid/app/TimePickerDialog$OnTimeSetListener;", "timeListener", "Lkotlin/b2;", "m0", "(Landroid/app/DatePickerDialog$OnDateSetListener;Landroid/app/TimePickerDialog$OnTimeSetListener;)V", "Studio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0})
public interface DateTimeListenerRegistrar {
    void registerListener(@Nullable DatePickerDialog.OnDateSetListener dateListener, @Nullable TimePickerDialog.OnTimeSetListener timeListener);

    @Metadata(k = 3, mv = {1, 9, 0}, xi = 48)
    public static final class DefaultImpls {
        // Applies the default value (null) for the time listener when bit 2 of the mask is set.
        public static void registerListener$default(DateTimeListenerRegistrar registrar, DatePickerDialog.OnDateSetListener dateListener, TimePickerDialog.OnTimeSetListener timeListener, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerListener");
            } else {
                if ((mask & 2) != 0) {
                    timeListener = null;
                }

                registrar.registerListener(dateListener, timeListener);
            }
        }
    }
}
