package com.dorderio.app.utilities

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

/** The remote setting "font_picker_opens_directly": the font picker opens without offering the font sources first. */
fun opensFontPickerDirectly(): Boolean = Firebase.remoteConfig.getBoolean("font_picker_opens_directly")

/** Without the Google font list there is no other source to offer than the picker of the brand kit's and the app's fonts. */
fun skipsFontSourcesDialog(): Boolean = Fonts.GOOGLE.isEmpty()
