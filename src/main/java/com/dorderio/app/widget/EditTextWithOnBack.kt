package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Text field that reports the back key (which closes the keyboard) to its [onBackListener] with the
 * text entered so far.
 */
class EditTextWithOnBack @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnBackListener {
        fun onBack(ctrl: EditTextWithOnBack, text: String)
    }

    var onBackListener: OnBackListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)
            onBackListener?.onBack(this, text?.toString() ?: "")
        return super.onKeyPreIme(keyCode, event)
    }

    /** A disabled field keeps showing its text but takes no focus, cursor or typing. */
    fun setInputEnabled(enabled: Boolean) {
        isFocusable = enabled
        isFocusableInTouchMode = enabled
        isCursorVisible = enabled
        if (!enabled) clearFocus()
    }
}
