/*
 * Dialog handler that, when invoked, starts EditProfileActivity from the held context using an
 * intent built by newIntentForClass.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface
import com.dorderio.app.activity.main.EditProfileActivity
import com.dorderio.core.util.newIntentForClass

private class EmailNotificationsStartEdit(private val context: Context) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        context.startActivity(context.newIntentForClass<EditProfileActivity>())
    }
}
