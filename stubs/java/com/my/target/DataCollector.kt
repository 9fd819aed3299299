// Stand-in for the myTarget ads SDK's device data collector (com.my.target, not served here):
// gathers the device facts an ad request would carry, from the platform.
package com.my.target

import android.content.Context
import android.os.Build
import java.util.Locale

class DataCollector private constructor() {
    private val data = mutableMapOf<String, String>()

    @Synchronized
    fun collectData(context: Context) {
        val metrics = context.resources.displayMetrics
        data["os"] = "Android"
        data["osver"] = Build.VERSION.RELEASE ?: ""
        data["manufacture"] = Build.MANUFACTURER ?: ""
        data["device"] = Build.MODEL ?: ""
        data["app"] = context.packageName
        data["lang"] = Locale.getDefault().language
        data["w"] = metrics.widthPixels.toString()
        data["h"] = metrics.heightPixels.toString()
        data["density"] = metrics.density.toString()
    }

    @Synchronized
    fun getData(): Map<String, String> = HashMap(data)

    companion object {
        @JvmField
        val instance = DataCollector()
    }
}
