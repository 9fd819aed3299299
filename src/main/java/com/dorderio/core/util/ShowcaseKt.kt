/*
 * Builds TapTargetView highlights for views and shows them over a ToolbarActivity, saving each
 * showcase's completion in a preferences file. createTarget or createTargetFromResource makes the
 * TapTarget, and showForFragment passes it to showInActivity. showInActivity checks the saved
 * status through isShown and an in-memory set of active ids, colours the target from the theme,
 * then shows it. The listener callbacks write status -1 through setStatus to mark a showcase done,
 * and onTargetDismissed frees the id so the showcase can be shown again.
 */
package com.dorderio.core.util

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.getInt
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.getStringRes
import com.dorderio.core.base.getThemeColor
import com.dorderio.core.base.getThemeColorOf
import com.dorderio.core.base.isLightColor
import com.dorderio.core.base.isNightMode
import com.dorderio.core.base.putInt
import com.dorderio.core.base.toDp
import com.getkeepsafe.taptargetview.TapTargetView
import com.getkeepsafe.taptargetview.TapTarget
import kotlin.math.min

/**
 * A description resource of 0 means no description, so null is passed on.
 */
fun View.createTargetFromResource(@StringRes title: Int, @StringRes description: Int = 0, rectangle: Boolean = false) =
        createTarget(getStringRes(title), if (description == 0) null else getStringRes(description), rectangle)

fun View.createTarget(title: CharSequence, description: CharSequence? = null, rectangle: Boolean = false): TapTarget =
        TapTarget.forView(this, title, description).apply {
            if (rectangle)
                // For rectangular targets the radius comes from the shorter side: with the height
                // as the shorter side, the radius is half of the height in dp, minus 4.
                targetRadius(toDp(min(this@createTarget.width, this@createTarget.height)) / 2 - 4)
        }

fun resetStatus(@StringRes showcaseId: Int) {
    // Writes 0, which differs from the -1 the callbacks store, so isShown returns true afterwards.
    setStatus(showcaseId, 0)
}

fun setStatus(@StringRes showcaseId: Int, status: Int) {
    // The key uses the resolved string of the resource plus the config suffix, not the raw id, so
    // two ids with the same text share one status.
    getPreferences("material_showcaseview_prefs").putInt("status_${getStringRes(showcaseId)}" + Config.statusKeySuffix(), status)
}

// True until the showcase has been marked as done with status -1
fun isShown(@StringRes showcaseId: Int) =
        getPreferences("material_showcaseview_prefs").getInt("status_${getStringRes(showcaseId)}" + Config.statusKeySuffix()) != -1

@SuppressLint("ResourceType")
fun Fragment.showForFragment(
    target: TapTarget, @StringRes showcaseId: Int? = null, @ColorInt outerCircleColor: Int =
            colorWithAlpha(if (Config.outerCircleColorAttr != 0) getThemeColor(activity, Config.outerCircleColorAttr, getThemeColorOf(Config.outerCircleColorFallbackAttr)) else getThemeColorOf(Config.outerCircleColorFallbackAttr), Config.outerCircleAlpha),
    clickable: Boolean = true, longClickable: Boolean = false, dismissOnOuterCircleClick: Boolean = false, listener: ((TapTargetAction) -> kotlin.Unit)? = null
) =
        toolbarActivityOf()?.showInActivity(target, showcaseId, outerCircleColor, clickable, longClickable, dismissOnOuterCircleClick, listener)

fun ToolbarActivity.showInActivity(
    target: TapTarget, @StringRes showcaseId: Int? = null, @ColorInt outerCircleColor: Int =
            colorWithAlpha(if (Config.outerCircleColorAttr != 0) getThemeColor(this, Config.outerCircleColorAttr, getThemeColorOf(Config.outerCircleColorFallbackAttr)) else getThemeColorOf(Config.outerCircleColorFallbackAttr), Config.outerCircleAlpha),
    clickable: Boolean = true, longClickable: Boolean = false, dismissOnOuterCircleClick: Boolean = false, listener: ((TapTargetAction) -> kotlin.Unit)? = null
): TapTargetView? {
    // A null id is stored in the set too, so only one showcase without an id can be open at a
    // time.
    if (!showcasesEnabled || (showcaseId != null && !isShown(showcaseId)) || ShowcaseRegistry.activeIds.contains(showcaseId))
        return null

    // Registered before showing; only onTargetDismissed removes it.
    ShowcaseRegistry.activeIds += showcaseId

    if (outerCircleColor != 0) {
        // The alpha byte is split off for the library: 0x80FF0000 gives an opaque red with outer
        // alpha 128/255, about 0.5.
        target.outerCircleColorInt(opaqueColor(outerCircleColor)).outerCircleAlpha((outerCircleColor shr 24 and 0xff) / 255f)
    }

    // A colour of 0 counts as not light, so the text falls back to the non-dark branch.
    val dark = outerCircleColor != 0 && outerCircleColor.isLightColor
    val night = isNightMode

    // When dark and night agree, the inverse text attribute is used; if the attribute is missing,
    // the fallback is black on a light circle and white otherwise.
    fun primary() = getThemeColor(this, if (dark == night) android.R.attr.textColorPrimaryInverse else android.R.attr.textColorPrimary, if (dark) Color.BLACK else Color.WHITE)
    fun secondary() = getThemeColor(this, if (dark == night) android.R.attr.textColorSecondaryInverse else android.R.attr.textColorSecondary, if (dark) Color.BLACK else Color.WHITE)

    target.titleTextColorInt(primary())
    // The colour is made opaque and the alpha is applied separately as 0.9.
    target.descriptionTextColorInt(opaqueColor(secondary())).descriptionTextAlpha(.9f)

    return TapTargetView.showFor(this, target.transparentTarget(true).drawShadow(true), object : TapTargetView.Listener() {
        override fun onTargetClick(view: TapTargetView?) {
            // When the target isn't clickable, a tap only reaches the listener; the showcase stays
            // open and isn't marked done.
            if (clickable) {
                view?.dismiss(true)
                showcaseId?.let { setStatus(it, -1) }
            }

            listener?.invoke(TapTargetAction.CLICK)
        }

        override fun onTargetCancel(view: TapTargetView?) {
            // Cancelling always dismisses the showcase and marks it done, whatever the flags are.
            view?.dismiss(false)
            showcaseId?.let { setStatus(it, -1) }

            listener?.invoke(TapTargetAction.CANCEL)
        }

       override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
           // Runs for every kind of dismissal, so the id can be shown again later unless its
           // status is -1.
           ShowcaseRegistry.activeIds -= showcaseId

            listener?.invoke(TapTargetAction.DISMISSED)
        }

        override fun onTargetLongClick(view: TapTargetView?) {
            if (longClickable) {
                view?.dismiss(true)
                showcaseId?.let { setStatus(it, -1) }
            }

            listener?.invoke(TapTargetAction.LONG_CLICK)
        }

        override fun onOuterCircleClick(view: TapTargetView?) {
            if (dismissOnOuterCircleClick) {
                view?.dismiss(false)
                showcaseId?.let { setStatus(it, -1) }
            }

            listener?.invoke(TapTargetAction.OUTER_CIRCLE_CLICK)
        }
    })
}
