package com.dorderio.app

import android.content.DialogInterface

/**
 * Object to handle ignore click actions
 */
object RedirectIgnoreClick {
    /**
     * Function to ignore a click action
     * 
     * @param dialog The dialog to ignore the click action on
     */
    fun ignoreClick(dialog: DialogInterface) { }
}
