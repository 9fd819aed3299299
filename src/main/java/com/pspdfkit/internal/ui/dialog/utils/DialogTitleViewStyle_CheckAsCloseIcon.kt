package com.pspdfkit.internal.ui.dialog.utils

import com.pspdfkit.R

/**
 * Custom style that provides a check icon instead of the default close icon.
 */
class DialogTitleViewStyle_CheckAsCloseIcon(parentStyle: DialogTitleView.DialogTitleViewStyle) : DialogTitleViewStyleWrapper(parentStyle) {

    /**
     * Replaces just the close button icon, showing a check mark instead.
     */
    override fun getCloseButtonIcon(): Int {
        return R.drawable.pspdf__ic_check
    }
}
