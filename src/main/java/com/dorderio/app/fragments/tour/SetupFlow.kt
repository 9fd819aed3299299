package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.Constants

/**
 * The brand set-up tour's steps in order: the placeholders of the brand kit, one kind per step. The
 * app theme step follows the last one (see [TourStepDialog.showNextPage]).
 */
val Constants.setupFlow: List<DialogScreen>
    get() = listOf(
        DialogScreen.SETUP_PLACEHOLDERS_COMPANY,
        DialogScreen.SETUP_PLACEHOLDERS_COLORS,
        DialogScreen.SETUP_PLACEHOLDERS_FONTS,
        DialogScreen.SETUP_PLACEHOLDERS_LOGOS,
        DialogScreen.SETUP_PLACEHOLDERS_ICONS,
        DialogScreen.SETUP_PLACEHOLDERS_IMAGES,
        DialogScreen.SETUP_PLACEHOLDERS_BACKGROUNDS,
        DialogScreen.SETUP_PLACEHOLDERS_CONTACT
    )
