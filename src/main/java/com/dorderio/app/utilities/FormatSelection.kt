package com.dorderio.app.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/** Whether the active workspace can order prints. */
fun hasPrint(): Boolean = activeCompany?.hasPrint == true

/** Tells the user that a fetch failed for want of a connection. */
fun Context.showToast() = toast(R.string.please_check_your_connection)

/** The header above the formats that can be printed, holding [formats]. */
fun createPrintableFormatsCategory(formats: ArrayList<LayoutFormat>): FormatCategory = FormatCategory().apply {
    id = "PRINTABLE_FORMATS"
    name = resourceString(R.string.printable_formats)
    this.formats = formats
}

/** How a format's button shows it: an icon resource (0: none), its name, and a short text for a text icon. */
class FormatDisplayConfig(val iconId: Int, val displayName: String, val descriptor: String?) {
    companion object {
        fun from(format: LayoutFormat): FormatDisplayConfig {
            val sized = format.width > 0f && format.height > 0f
            val name = format.name.ifEmpty { format.formatLabel() }
            return FormatDisplayConfig(
                // The custom-size entry has no size: it gets the add icon.
                if (sized) 0 else R.drawable.ic_add_24dp,
                if (sized && format.name.isNotEmpty()) "$name (${format.formatLabel()})" else name,
                format.unit?.uppercase()
            )
        }
    }
}

/** Whether the device has a network that reaches the internet. */
fun ToolbarActivity.testExternalConnection(callback: (Boolean) -> Unit) {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    callback(manager?.getNetworkCapabilities(manager.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
}

/** Whether the app's own server answers. */
fun ToolbarActivity.testInternalConnection(callback: (Boolean) -> Unit) {
    lifecycleScope.launch { callback(pingUrl(AppEnvironment.apiBaseUrl())) }
}
