package com.dorderio.app.utilities

/** The features of this build and account that decide which ways to create something are offered. */

/** No paid plan. */
val isFreeAccount: Boolean get() = !isPremium()

/** The user works in a team workspace. */
val isTeamAccount: Boolean get() = getActiveCompany() != null

/** The workspace holds a licence. */
val isEnterprise: Boolean get() = getActiveCompany()?.isLicensed == true

/** This build is a micro app (one purpose of the design app). */
val isMicroAppsEnabled: Boolean get() = isMicroApp

/** Designs may get a size of the user's own. */
val isCustomFormatEnabled: Boolean get() = !isPdfEditor

/** New designs are documents (PDFs). */
val isDocumentEnabled: Boolean get() = isPdfEditor

/** PDFs can be imported. */
val isPdfImportSupported: Boolean get() = hasPdfEditor()

/** Files can be converted. */
val isConvertEnabled: Boolean get() = hasConverter()

/** Videos can be made. */
val isVideoEnabled: Boolean get() = hasVideoEditor()

/** Designs start from templates. */
val isTemplatesEnabled: Boolean get() = !isPdfEditor

/** The user may make templates. */
val isTemplateCreationAllowed: Boolean get() = canAddTemplates()
