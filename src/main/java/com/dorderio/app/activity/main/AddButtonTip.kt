/*
 * Chains three onboarding tap-target tips in the editor: the add button, then the pages button,
 * then the export layout. Each tip goes through showInActivity with its own preference-key string
 * resource. Each next tip is started from the previous tip's action callback, so they always
 * appear in this order. Orientation decides which landscape or portrait view id is used.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorderio.app.R
import com.dorderio.core.util.TapTargetAction
import com.dorderio.core.base.pxToDp
import com.dorderio.core.util.showInActivity
import com.dorderio.core.util.createTargetFromResource

private class AddButtonTip(private val activity: EdgelessEditorActivity) {
  fun showAddButtonTip() {
    if (activity.isToolMenuOn) {
      activity.showInActivity(
        activity.findViewById<View>(R.id.bAdd).createTargetFromResource(R.string.add_more_content,
          R.string.editor_add_button_hint
        ),
        R.string.prefsShowcaseEditorAdd
      ) { action ->
        if (action == TapTargetAction.CLICK && activity.isToolMenuOn) {
          // Only a direct click on the add target, with the tool menu still on, forwards the click
          // to the add button and continues to the pages tip.
          activity.findViewById<ViewGroup>(R.id.bAdd).callOnClick()

          val tapTarget = (if (activity.isLandscape)
              activity.findViewById<RelativeLayout>(R.id.bPagesL)
            else
              activity.findViewById<FrameLayout>(R.id.bPagesP)).createTargetFromResource(R.string.pages,
            R.string.view_edit_add_and_remove_pages
          )

          activity.showInActivity(
            tapTarget,
            R.string.prefsShowcaseEditorPages
          ) { buttonAction ->
            if (buttonAction == TapTargetAction.CLICK || buttonAction == TapTargetAction.OUTER_CIRCLE_CLICK) {
              // The export tip follows a click on the pages target or its outer circle; any other
              // action ends the chain.
              activity.showInActivity(
                (activity.findViewById<LinearLayout>(
                    if (activity.isLandscape)
                      R.id.llExportL
                    else
                      R.id.llExportP
                  )).createTargetFromResource(R.string.export,
                  R.string.editor_customize_button_hint
                ).apply {
                  // Radius is half the export layout's height in landscape or its width in
                  // portrait, in dp. For example, if the side converts to 48 dp, the radius is 24.
                  radius = (if (activity.isLandscape)
                    activity.findViewById<LinearLayout>(R.id.llExportL).height
                  else
                    activity.findViewById<LinearLayout>(R.id.llExportP).width).pxToDp / 2
                },
                R.string.prefsShowcaseEditorMore
              )
            }
          }
        }
      }
    }
  }
}
