package com.dorderio.core.util

import android.widget.TextView

/** Sets the field up for typing (see setUpTextInput). */
fun TextView.configureInput() = setUpTextInput()

/** Sets the field up for typing (see setUpTextInput). */
fun TextView.setupKeyboard() = setUpTextInput()
