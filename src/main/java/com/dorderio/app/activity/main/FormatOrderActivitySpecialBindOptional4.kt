/*
 * On each call, finds the view with this id and keeps it only if it is an EditText.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.EditText

class FormatOrderActivitySpecialBindOptional4(
    private val activity: Activity,
    private val id: Int
) : (() -> View?) {
    /**
     * A missing id or a non-EditText view yields null.
     */
    override fun invoke(): View? = activity.findViewById<View>(id) as? EditText
}
