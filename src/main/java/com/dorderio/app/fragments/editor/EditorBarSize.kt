/*
 * Reads the editor bar size from dimension resources on every call.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.dimen
import com.dorderio.pdf.R

object EditorBarSize : () -> Int {
    override fun invoke(): Int = dimen(R.dimen.editor_bar_size)
}
