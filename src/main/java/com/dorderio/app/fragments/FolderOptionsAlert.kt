/*
 * Fills in a folder's options alert with two buttons: a remove button whose click runs
 * RemoveFolderClick for this folder and list, and a negative button that does nothing.
 */
package com.dorderio.app.fragments

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Folder
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.negativeButton
import com.dorderio.pdf.R

internal class FolderOptionsAlert(private val folders: ProjectFolders, private val item: Folder) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<AlertDialog>) = configureAlert(alert)
    fun configureAlert(alert: AlertBuilder<AlertDialog>) {
        alert.run {
            positiveButton(R.string.remove, RemoveFolderClick(folders, item))

            // DoNothingClick is a singleton object, so every alert shares the same handler
            // instance.
            negativeButton(DoNothingClick)
        }
    }
}
