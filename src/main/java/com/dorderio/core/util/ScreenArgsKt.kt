package com.dorderio.core.util

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** A view of the fragment's layout; with [optional], one the layout may lack (null then). */
fun <V : View?> Fragment.bind(@IdRes id: Int, optional: Boolean): Lazy<V> = ViewProperty(this, id, optional)

/** The screen for the font family [fontFamily] (its "argFontFamily"). */
fun <F : Fragment> F.clone(fontFamily: String?): F = withArgs("argFontFamily" to fontFamily)

/** The screen for the text [text] (its "text", which the text pull-out edits). */
fun <F : Fragment> F.withText(text: String?): F = withArgs("text" to text)

fun Fragment.fontFamilyArgument(): String? = arguments?.getString("argFontFamily")

/** The screen previewing [text] (its "argPreviewText"). */
fun <F : Fragment> F.withPreviewText(text: String?): F = withArgs("argPreviewText" to text)

fun Fragment.previewTextArgument(): String? = arguments?.getString("argPreviewText")

fun Fragment.hasView(): Boolean = view != null

/** Shows the alert built; null when there was none to show. */
fun <D : DialogInterface> AlertBuilder<D>?.display(): D? = this?.show()

/** A long press on the view shows [textId] as a toast, as a hint of what it does. */
fun View.toastOnLongClick(@StringRes textId: Int) = setOnLongClickListener {
    toast(context, context.getString(textId))
    true
}

/** The field takes typing from the soft keyboard, whose action key closes it again. */
fun EditText.withKeyboard() {
    showSoftInputOnFocus = true
    setOnEditorActionListener { v, _, _ ->
        (v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
        false
    }
}

/** A snackbar over the activity's content; [actionText], if given, only closes it. */
fun Activity.showSnackbar(text: CharSequence, duration: Int, textColor: Int, actionText: String?) {
    val snackbar = Snackbar.make(findViewById(android.R.id.content), text, duration).setTextColor(textColor)
    actionText?.let { snackbar.setAction(it) { snackbar.dismiss() } }
    snackbar.show()
}
