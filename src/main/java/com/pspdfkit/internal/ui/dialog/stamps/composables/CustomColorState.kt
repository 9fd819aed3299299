package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.pspdfkit.internal.utilities.PresentationUtils

// Initial custom stamp color: the third of the default custom stamp colors.
internal val CustomColorState: () -> MutableIntState = {
    mutableIntStateOf(PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS[2])
}
