/*
 * A dialog title view whose close and back buttons follow the title text colour, so they stay
 * readable on each coloured status banner.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;

class SignatureInfoDialogTitleView extends DialogTitleView {

    public SignatureInfoDialogTitleView(@NonNull Context context) {
        this(context, (DialogTitleViewStyle) null);
    }

    public SignatureInfoDialogTitleView(@NonNull Context context, @Nullable DialogTitleViewStyle style) {
        super(context, style);
    }

    /**
     * Every text colour change also recolours both buttons, so one call per status is enough.
     */
    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        setCloseButtonColor(color);
        setBackButtonColor(color);
    }
}
