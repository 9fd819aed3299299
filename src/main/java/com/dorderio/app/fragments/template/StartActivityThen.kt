package com.dorderio.app.fragments.template

import android.app.Activity
import android.content.Intent

/** Starts [intent], then runs [then] (e.g. FinishEditorWithResult). */
fun Activity.startActivityThen(intent: Intent, then: () -> Unit) {
    startActivity(intent)
    then()
}
