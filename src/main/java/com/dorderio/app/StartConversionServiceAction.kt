/*
 * Requests the PDF conversion service for one file, then posts the drawer item on the default
 * EventBus.
 */
package com.dorderio.app

import android.app.Activity
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import de.greenrobot.event.EventBus
import java.io.File

class StartConversionServiceAction(
    private val activity: FileConversionActivity,
    private val format: ConvertToPdfService.Format,
    private val file: File,
    private val drawerItem: DrawerItem
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        startConversionService(it)
    }

    private fun startConversionService(it: Activity) {
        // Format travels as its ordinal under "index", so Format constant order matters; "item"
        // carries the file path and the intent data is set to null.
        activity.startServiceCompat(
            activity.newIntentForClass(
                ConvertToPdfService::class.java,
                "index" to format.ordinal,
                "item" to file.path
            ).setData(null)
        )

        EventBus.getDefault().post(drawerItem)
    }
}
