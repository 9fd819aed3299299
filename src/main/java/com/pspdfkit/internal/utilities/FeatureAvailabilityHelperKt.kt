/*
 * Extension checks on PdfActivityConfiguration that decide whether features are available. They
 * combine configuration flags with device support, printing availability and a given Features
 * object.
 */
@file:JvmName("FeatureAvailabilityHelperKt")

package com.pspdfkit.internal.utilities

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.document.printing.DocumentPrintManager
import com.pspdfkit.ui.PdfReaderView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

public val PdfActivityConfiguration.isDocumentInfoFeatureAvailable: Boolean
    get() = isDocumentInfoViewEnabled && isDocumentInfoViewSeparated

public fun PdfActivityConfiguration.isReaderViewFeatureAvailable(context: Context): Boolean {
    return isReaderViewEnabled && PdfReaderView.doesDeviceSupportReaderView(context)
}

/**
 * True when document sharing is enabled. Otherwise the result comes from the printing check, which
 * is only evaluated when sharing is off.
 */
public val PdfActivityConfiguration.isShareFeatureAvailable: Boolean
    get() = configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING) ||
        DocumentPrintManager.get().isPrintingAvailable(this)

/**
 * The signature tool must be usable, plus either the electronic-signatures-without-annotations
 * case or a signature button forced into the main toolbar.
 */
public fun PdfActivityConfiguration.isSignatureFeatureAvailable(features: Features): Boolean {
    return features.canUseAnnotationTool(
        configuration,
        AnnotationTool.SIGNATURE
    ) && (features.hasElectronicSignaturesButNotAnnotations() || isSignatureButtonPositionForcedInMainToolbar)
}

/**
 * Available when any one of the outline, annotation list or bookmark list is enabled.
 */
public val PdfActivityConfiguration.isOutlineFeatureAvailable: Boolean
    get() = isOutlineEnabled || isAnnotationListEnabled || isBookmarkListEnabled
