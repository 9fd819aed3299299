package com.dorderio.app.fragments.library

import android.view.View
import com.dorderio.app.model.BrandKitItem
import com.dorderio.core.base.show
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.isAlive
import kotlinx.coroutines.delay

/**
 * Updates the lock, the delimiters and the progress bar of the cell.
 * When both [show] and [delayShowing] are set, the progress bar appears only after 3 seconds,
 * and only if progress is still pending and the fragment is still usable.
 */
suspend fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.PlaceholdersViewHolder.showProgressDelayed(
    show: Boolean,
    delayShowing: Boolean,
    placeholders: BrandKitElementsWithPlaceholders<T>
) {
    progressShown = show
    ivLock.visibility = if (lockHidden) View.GONE else View.VISIBLE
    // INVISIBLE keeps the delimiter's space while progress shows. GONE applies only when the lock
    // is hidden.
    viewDelimiter2?.visibility =
        if (lockHidden) View.GONE
        else if (show.not() && showsPlaceholder() && placeholders.placeholderMode && delimiterEnabled) View.VISIBLE
        else View.INVISIBLE
    viewDelimiter1.visibility = if (delimiterHidden.not() && show.not() && showsPlaceholder()) View.VISIBLE else View.GONE
    // The delay suspends the caller for 3 seconds. Progress may have finished or the fragment may
    // be gone by then, so both are checked again.
    if (show && delayShowing) {
        delay(3_000L)
        if (progressPending && placeholders.isAlive()) {
            progressBar.show()
            applyVisibility(View.VISIBLE, progressBar)
        }
    } else if (show) {
        applyVisibility(View.VISIBLE, progressBar)
    } else {
        applyVisibility(View.GONE, progressBar)
    }
}
