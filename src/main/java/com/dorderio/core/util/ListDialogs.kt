package com.dorderio.core.util

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/** Function form of [Fragment.createListDialog]. */
fun createListDialogFragment(fragment: Fragment, title: CharSequence?, items: List<CharSequence>, onClick: (index: Int) -> Unit) =
    fragment.createListDialog(title, items, onClick)

/** Shows the dialog [builder] makes, if there is one. */
fun showDialog(builder: AlertBuilder<AlertDialog>?) = builder.showDialog()

/** The name a test finds an item by when it has none of its own: an enum constant's name. */
fun identifierOf(item: Any): String = (item as? Enum<*>)?.name ?: item.toString()

/** Function form of [alertCompat]: the dialog with [message] that [init] fills, not shown yet. */
fun createDialog(context: android.content.Context, @androidx.annotation.StringRes message: Int, init: AlertBuilder<AlertDialog>.() -> Unit) =
    alertCompat(context, message, null, init)
