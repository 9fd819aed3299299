/*
 * Fetches sizes, hides progress, then shows an error on failure, opens the add-format dialog, or
 * starts the format order activity for a result.
 */
package com.dorderio.app.fragments.create

import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.putArgument
import com.dorderio.core.util.toolbarActivity

internal suspend fun Create.onTabSelectedAction(addOwnFormat: Boolean) {
  val success = sizeRepository().fetchSizes().success
  // Runs only after the suspending fetch returns, so progress hides on both success and failure.
  setProgressVisibility(View.GONE)

  if (!success) {
    showError()
  } else if (addOwnFormat) {
    toolbarActivity?.run {
      val fragment = DialogScreen.ADD_FORMAT.create()
      // A missing collection is omitted here, whereas the activity branch sends -1.
      templateCollection?.let { fragment.putArgument("argTemplatesCollection" to it.ordinal) }
      showDialog(fragment)
    }
  } else {
    // 6001 is the request code for the format order screen
    intentFor<FormatOrderActivity>(
        "argCreateFlow" to true,
        "argTemplatesCollection" to (templateCollection?.ordinal ?: -1))?.let { startActivityForResult(it, 6001) }
  }
}
