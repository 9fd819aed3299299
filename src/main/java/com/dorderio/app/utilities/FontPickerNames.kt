package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.core.util.selector
import com.dorderio.pdf.R

/** The editor's slant ("italic" or "normal") of a style name. */
fun fontStyleFor(style: String): String = if (style.isItalic()) "italic" else "normal"

/** The weight of a style or variant name: "Bold" and "700" give 700. */
fun String.fontWeight(): Int = styleToWeight()

/** The style name of a style or variant name: "700italic" gives "Bold Italic". */
fun String.toStyleName(): String = variantToStyle()

/** The style as a row shows it: its style name, each word capitalised. */
fun String.toStyleLabel(): String = toStyleName().toTitleCase()

/** The family and variant of an uploaded font's file name. */
fun splitFontFileName(fileName: String): Pair<String, String> = fileName.toFontFamilyAndVariant()

/**
 * The user may do [permission] ("assets_manage", ...): always outside a workspace; in one, when a role
 * of the member names it or the member owns or runs the workspace.
 */
fun hasPermission(permission: String): Boolean =
    getActiveCompany()?.roles?.let { roles -> permission in roles || "owner" in roles || "admin" in roles } ?: true

/** Asks whether to use the user's own assets or the workspace's, starting from [default]; calls [onChosen] with the pick. */
fun Activity.chooseBrandKitContext(default: BrandKitContext, onChosen: (BrandKitContext) -> Unit) {
    val choices = listOf(default.withCompany(false), default.withCompany(true))
    selector(null, listOf(getString(R.string.my_assets), getString(R.string.workspace_assets))) { onChosen(choices[it]) }?.show()
}
