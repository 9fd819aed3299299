package com.dorderio.app

import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import java.io.File

class StartConvertServiceAction(
    private val activity: FileConversionActivity,
    private val viewing: Boolean,
    private val action: PdfConvertService.Action,
    private val file: File
) : () -> Unit {
    override fun invoke() {
        // Starts from this screen, and is skipped when it is gone. The action is sent as its
        // ordinal, so Action constant order matters.
        activity.takeIf { it.isAlive() }?.let {
            it.startServiceCompat(
                it.newIntentForClass(
                    PdfConvertService::class.java,
                    "index" to action.ordinal,
                    "item" to file.path
                ).setData(null)
            )
        }

        FileConversionActivity.showConvertedFile(activity, viewing, true)
    }
}
