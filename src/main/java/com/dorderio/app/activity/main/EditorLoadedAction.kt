/*
 * Runs the setup once the web editor reports that it has loaded. It posts the drawer section to
 * highlight, prepares the editor, runs any queued script and applies the supported list,
 * refreshing that list from the network when needed. It then ends loading by cancelling and
 * clearing the loading task, marking the editor as loaded and setting progress to 100. Last, it
 * hides the loading screen, saves the last edited project for saved projects, and may show an edit
 * hint.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.R
import de.greenrobot.event.EventBus
import com.dorderio.app.utilities.Constants
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.isPdfEditor
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.ResourceUtils
import org.json.JSONObject
import java.lang.ref.WeakReference
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.getLong
import com.dorderio.core.base.prefs
import com.dorderio.core.base.fadeOut
import com.dorderio.core.util.put
import com.dorderio.core.base.getInt

class EditorLoadedAction(val activity: EdgelessEditorActivity) {
    fun onEditorLoaded() {
        // PDFS is chosen only in the PDF editor, when the project is not explicitly non-PDF (a
        // null project or null isPdf counts as PDF, because of != false), and when it was not
        // created from a template.
        EventBus.getDefault().post(if (isPdfEditor && EdgelessEditorActivity.getProject(activity)?.isPdf != false && !activity.intent.getBooleanExtra("argCreatedFromTemplate", false)) DrawerItem.PDFS else DrawerItem.PROJECTS)

        EdgelessEditorActivity.prepareEditor(activity)

        EdgelessEditorActivity.getPendingScript(activity)?.let { jsArgs ->
            activity.findViewById<WebView>(R.id.webView).evaluateJs(jsArgs)
            // Clearing the pending script after it runs means it is evaluated only once.
            EdgelessEditorActivity.setPendingScript(activity, null)
        }

        if (Dorderio.supportedList() != null)
            // A cached list is applied right away; the refresh below applies the list again when
            // its response arrives.
            EdgelessEditorActivity.applySupportedList(activity)

        // Refresh the supported list when it is missing or outdated
        if (Dorderio.supportedList() == null || System.currentTimeMillis() - prefs().getLong("prefsKeyLastSupportedListUpdate") > Constants.SUPPORTED_LIST_UPDATE_INTERVAL) {
            FirestarterK<JSONObject>(activity.lifecycleScope, "api/support/list") { response ->
                SupportListLoadedListener(this@EditorLoadedAction).onSupportListLoaded(response)
            }
        }

        // The old task is flagged as cancelled before its reference is dropped, so it can check
        // the flag.
        EdgelessEditorActivity.getLoadingTask(activity)?.cancelled = true

        EdgelessEditorActivity.setLoadingTask(activity, null)
        EdgelessEditorActivity.setEditorLoaded(activity, true)

        EdgelessEditorActivity.setLoadingProgress(activity, 100)

        if (activity.isSavedProject()) {
            val rlLoadingScreen = activity.findViewById<RelativeLayout>(R.id.rlLoadingScreen)

            rlLoadingScreen.fadeOut(500, true)

            // The !! throws if a saved project has a null id.
            userPrefs.put("prefsKeyLastEditedProject", EdgelessEditorActivity.getProjectId(activity)!!)
            EdgelessEditorActivity.getProject(activity)?.title?.let {
                userPrefs.put("prefsKeyLastEditedProjectName", it)
            }
        } else {
            activity.findViewById<RelativeLayout>(R.id.rlLoadingScreen).setVisibility(View.GONE)
        }

        // The hint shows while the stored edit count is below 5.
        if (userPrefs.getInt("prefsKeyEditsAfterFirst") < 5) {
            activity.showSnackbar(com.dorderio.pdf.R.string.tap_any_element_to_edit, true, ResourceUtils.color(com.dorderio.pdf.R.color.tertiary), android.R.string.ok)?.let { bar ->
                EdgelessEditorActivity.setHintSnackbar(activity, WeakReference(bar))
                bar.addCallback(EditorHintCallback(this))
            }
        }
    }
}
