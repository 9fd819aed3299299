/*
 * Asks the package manager which activities accept a send or send-multiple intent of one MIME
 * type, leaving out this app's own package. Packages not yet in the shared activityList are
 * appended to it and returned. Every matching target, new or already listed, gets the given
 * formats appended under its share-target key in options.formatsByPackage, so calls made one after
 * another with different formats build up each target's format list.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.content.pm.ResolveInfo
import androidx.fragment.app.FragmentActivity

import com.dorderio.app.network.FileDownloadService

class FindShareTargets(private val activity: FragmentActivity, private val ownPackageName: String, private val activityList: MutableList<ResolveInfo>, private val options: ExportOptions, private val contextualApps: List<String?>, private val items: List<String?>) {
    /**
     * mimeType defaults to the first format's type, so an empty formats array throws when no
     * mimeType is given.
     */
    fun findShareTargets(formats: Array<out FileDownloadService.Format>, mimeType: String = formats.first().mimeType, multiple: Boolean = false): List<ResolveInfo> {
        val shareDownloadIntent = Intent(if (multiple) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND).apply {
            type = mimeType
        }

        val pm = activity.packageManager
        val resInfo = pm.queryIntentActivities(shareDownloadIntent, 0).filter { it.activityInfo.packageName != ownPackageName }
        val newInfo = resInfo.filter { candidate ->
            activityList.none { it.activityInfo.packageName == candidate.activityInfo.packageName }
        }

        activityList += newInfo

        // Formats are registered for every matching app, also those already in activityList
        for (ri in resInfo) {
            // The list for a target is created the first time its key is seen, and later calls
            // append to it.
            if (!options.formatsByPackage.containsKey(options.getShareTargetKey(ri)))
                options.formatsByPackage[options.getShareTargetKey(ri)] = ArrayList()

            options.formatsByPackage[options.getShareTargetKey(ri)]!! += formats
        }

        return newInfo
    }
}
