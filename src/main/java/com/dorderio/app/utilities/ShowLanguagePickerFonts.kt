/*
 * Reloads the font list after checking access through the repository, but only while the recycler
 * is still reachable through its weak reference. With access, the list is cleared and refilled by
 * Fonts.loadFonts. Without it, a toast explains the failure.
 */
package com.dorderio.app.utilities

import android.widget.EditText
import com.dorderio.app.Dorderio
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.stringRes
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R
import java.lang.ref.WeakReference

suspend fun Fonts.showLanguagePickerFonts(recyclerRef: WeakReference<Recycler<FontsListItem.Data>>, forGoogleFonts: Boolean, recycler: Recycler<FontsListItem.Data>, subset: String, etSearchRef: WeakReference<EditText>,
                                           scrollToFirstIndexOf: (Int) -> Unit) {
    val hasAccess = Dorderio.repository().checkAccess()
    // If the reference was cleared, nothing runs, hideProgress included.
    recyclerRef.get()?.run {
        if (hasAccess) {
            clear()
            Fonts.loadFonts(this, forGoogleFonts, recycler, subset, etSearchRef, scrollToFirstIndexOf)
        } else {
            // The second line of the toast asks the user to try again soon when a network is
            // available, and otherwise to check the connection.
            activity.showToast(stringRes(R.string.could_not_access_google_fonts) + '\n' + stringRes(if (activity.isNetworkAvailable()) R.string.please_try_again_soon else R.string.please_check_your_connection))
        }

        hideProgress()
    }
}
