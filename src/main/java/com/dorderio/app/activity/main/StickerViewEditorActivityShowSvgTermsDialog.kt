/*
 * Wires the OK button of the given builder so that applySvgChoice gets the user's choice. The
 * accepted flag is read when OK is pressed, not when the dialog is built.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Media
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton
import kotlin.jvm.internal.Ref

internal fun StickerViewEditorActivity.showSvgTermsDialog(
    ab: AlertBuilder<out AlertDialog>,
    termsView: View,
    acceptedSvgTerms: Ref.BooleanRef,
    media: Media,
    pngUrl: String?
) =
    ab.apply {
        okButton { dialog ->
            applySvgChoice(dialog, acceptedSvgTerms.element, media, pngUrl)
        }
    }
