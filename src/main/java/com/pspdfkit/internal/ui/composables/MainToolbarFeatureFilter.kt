/*
 * Maps a PdfActivity menu option constant to whether it is enabled under this configuration. The
 * answer comes from the configuration's own flags, from license-and-enabled checks on the features
 * returned by Modules.getFeatures(), or from the availability helpers in the utilities package.
 */
package com.pspdfkit.internal.ui.composables

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.isOutlineFeatureAvailable
import com.pspdfkit.internal.utilities.isReaderViewFeatureAvailable
import com.pspdfkit.internal.utilities.isShareFeatureAvailable
import com.pspdfkit.internal.utilities.isDocumentInfoFeatureAvailable
import com.pspdfkit.internal.utilities.isSignatureFeatureAvailable
import com.pspdfkit.ui.PdfActivity

/**
 * Any option without a branch, including unknown values, yields false, so a new menu constant
 * needs its own branch before it can be enabled.
 */
internal fun PdfActivityConfiguration.isFeatureEnabled(option: Int, context: Context): Boolean {
    // Fetched once per call and used only by the annotation, content-editing and signature
    // branches.
    val features = Modules.getFeatures()
    return when (option) {
        PdfActivity.MENU_OPTION_SEARCH -> isSearchEnabled
        PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS -> features.hasAnnotationsLicenseAndIsEnabled(configuration)
        PdfActivity.MENU_OPTION_EDIT_CONTENT -> features.hasContentEditingLicenseAndIsEnabled(configuration)
        PdfActivity.MENU_OPTION_SHARE -> isShareFeatureAvailable(this)
        PdfActivity.MENU_OPTION_SETTINGS -> isSettingsItemEnabled
        PdfActivity.MENU_OPTION_SIGNATURE -> isSignatureFeatureAvailable(this, features)
        // Reader view is the only check that also needs the Context.
        PdfActivity.MENU_OPTION_READER_VIEW -> isReaderViewFeatureAvailable(this, context)
        PdfActivity.MENU_OPTION_OUTLINE -> isOutlineFeatureAvailable(this)
        PdfActivity.MENU_OPTION_DOCUMENT_INFO -> isDocumentInfoFeatureAvailable(this)
        PdfActivity.MENU_OPTION_THUMBNAIL_GRID -> isThumbnailGridEnabled
        else -> false
    }
}
