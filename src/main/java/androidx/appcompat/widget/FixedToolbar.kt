/*
 * Subclasses the AppCompat Toolbar so that failures while expanding or collapsing an action view
 * are reported rather than thrown. Both overrides share one pattern: call the superclass, let
 * cancellation propagate, and otherwise report and rebuild the options menu.
 */
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.reportException
import java.util.concurrent.CancellationException

// Toolbar that reports crashes while expanding or collapsing action views and refreshes the options menu instead
open class FixedToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.toolbarStyle) : Toolbar(context, attrs, defStyleAttr) {
    override fun addChildrenForExpandedActionView() {
        try {
            super.addChildrenForExpandedActionView()
        } catch (e: CancellationException) {
            // Cancellation is rethrown untouched so that it still reaches whatever cancelled the
            // work.
            throw e
        } catch (e: Throwable) {
            reportException(Exception("Prevented crash inside addChildrenForExpandedActionView", e))
            // Rebuilding the menu resets the toolbar items; if no activity is found from the
            // context, only the report happens.
            context?.findActivity()?.invalidateOptionsMenu()
        }
    }

    override fun collapseActionView() {
        try {
            super.collapseActionView()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            reportException(Exception("Prevented crash inside collapseActionView", e))
            context?.findActivity()?.invalidateOptionsMenu()
        }
    }
}
