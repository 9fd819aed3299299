/*
 * Runs in the Anko async context. It loads the full page image through Picasso, writes it as a
 * JPEG into a freshly emptied shared_images folder, and wraps it as a FileProvider URI. Exceptions
 * are logged and give a null URI, which is passed to ShareImage on the UI thread. If the options
 * are gone or no bitmap loads, invoke returns without calling ShareImage.
 */
package com.dorderio.app.fragments

import android.graphics.Bitmap
import androidx.core.content.FileProvider

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.picasso
import com.dorderio.core.base.storageDir

import java.io.File
import java.io.FileOutputStream

class SaveSharedImage(val share: SharePermissionResult) : (AnkoAsyncContext<ExportOptions>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<ExportOptions>) {
        val savedShareImage = try {
            val options = ctx.weakRef.get() ?: return
            val bitmap = options.picasso()?.load(share.fullImageUrl)?.get() ?: return

            try {
                // Emptying the folder first leaves only the newest shared image on disk; a failure
                // here is only logged, and saving goes on.
                File(storageDir, "shared_images").deleteRecursively()
            } catch (e: Throwable) {
                log(6, e)
            }

            // share.page is zero-based, so a title "My Plan", page 0 and page id 7 give
            // "My_Plan_1_7".
            val name = share.options.project.title().replace(' ', '_') + "_" + (share.page + 1) + "_" + share.options.project.pages()[share.page].id

            val dir = File(storageDir, "shared_images").apply(File::mkdirs)
            val dest = File(dir, "$name.jpg")

            FileOutputStream(dest).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            }

            // The authority is the package name plus ".fileprovider"; if the options or activity
            // are null by now, the !! throws and the catch turns the result into null.
            FileProvider.getUriForFile(ctx.weakRef.get()!!.activity!!, ctx.weakRef.get()!!.activity!!.packageName + ".fileprovider", dest)
        } catch (e: Throwable) {
            logException(e)
            null
        }

        ctx.uiThread(ShareImage(this@SaveSharedImage, savedShareImage))
    }

}
