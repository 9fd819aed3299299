/*
 * Shows a blocking screen that tells the user to update, with the full app name filled into the
 * message and a button that opens the store page. The view fields are lazy lookups, first read in
 * onCreate after super.onCreate has run. For the PDF or video editor variants, the logo is hidden
 * and the app name text is shown instead. Exiting kills the whole process.
 */
package com.dorderio.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.utilities.openStorePage
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.isVideoEditor
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formatString
import com.dorderio.core.base.string
import com.dorderio.pdf.R
import kotlin.LazyThreadSafetyMode
import kotlin.system.exitProcess

class ForceUpdateActivity : ToolbarActivity() {
    companion object {
        private const val VISIBILITY_GONE = View.GONE
    }

    override val layoutId = R.layout.activity_force_update

    /**
     * With LazyThreadSafetyMode.NONE there is no locking, so these lookups must be first read on
     * the main thread.
     */
    private val tvDescription: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvDescription) }
    private val tvAppName: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tvAppName) }
    private val ivAppLogo: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.ivAppLogo) }
    private val bUpdate: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bUpdate) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvDescription.text = formatString(R.string.update_text_s, string(R.string.app_name_full))
        bUpdate.setOnClickListener { openStorePage() }
        // Other variants keep whatever visibility the layout sets.
        if (isPdfEditor || isVideoEditor) {
            ivAppLogo.visibility = VISIBILITY_GONE
            tvAppName.visibility = View.VISIBLE
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun forceExit() {
        // This ends the process instead of finishing the activity, and super is not called.
        exitProcess(0)
    }
}
