/*
 * Wraps a lookup of an EditText as a no-argument function, repeated on every invoke.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class TemplateAutomationActivityBindOptional1(private val activity: Activity, private val id: Int) : Lambda<EditText?>(0), Function0<EditText?> {
    /**
     * The safe cast gives null both when no view has this id and when the view found is not an
     * EditText.
     */
    override fun invoke(): EditText? = activity.findViewById<View>(id) as? EditText
}
