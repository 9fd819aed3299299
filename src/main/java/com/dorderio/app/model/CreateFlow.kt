/*
 * Lists the options of the create picker, each with an icon and title resource and a test key used
 * as content description. Whether an option shows comes from isDisplayed, a lambda run on each
 * call against account and feature flags, so the answer can change while the entries stay fixed.
 * ADD_FOLDER and CREATE_NEW always answer false.
 */
package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.dorderio.app.utilities.isConvertEnabled
import com.dorderio.app.utilities.isCustomFormatEnabled
import com.dorderio.app.utilities.isDocumentEnabled
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isFreeAccount
import com.dorderio.app.utilities.isMicroAppsEnabled
import com.dorderio.app.utilities.isPdfImportSupported
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isTeamAccount
import com.dorderio.app.utilities.isTemplateCreationAllowed
import com.dorderio.app.utilities.isTemplatesEnabled
import com.dorderio.app.utilities.isVideoEnabled
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.createPicker
import com.dorderio.core.fragment.PickerItem
import com.dorderio.pdf.R

/**
 * With micro apps on, a null microApp shows both SOCIAL and PRINT, as null differs from both true
 * and false; ADD_PDF's icon and title are chosen once, when the enum loads.
 */
enum class CreateFlow(
  key: TestKey,
  override val iconId: Int,
  override val titleId: Int,
  val isDisplayed: () -> Boolean = { true }
) : PickerItem {
  // Shown for paid accounts with custom format on, when signed out or on a non-enterprise team,
  // since && binds before ||.
  CUSTOM_FORMAT(
    createPicker.button.customFormat,
    R.drawable.ic_add_rect_outline_24dp,
    R.string.custom_format,
    { !isFreeAccount && isCustomFormatEnabled && (!isSignedIn || isTeamAccount && !isEnterprise) }
  ),
  SOCIAL(
    createPicker.button.social,
    R.drawable.ic_heart_24dp,
    R.string.campaignmenusocial_posts,
    { if (isMicroAppsEnabled) microApp?.isEnabled != true else !isDocumentEnabled && !isFreeAccount }
  ),
  PRINT(
    createPicker.button.print,
    R.drawable.create_print,
    R.string.print_templates,
    { if (isMicroAppsEnabled) microApp?.isEnabled != false else isFreeAccount == false }
  ),
  ADD_PDF(
    createPicker.button.addPdf,
    if (isDocumentEnabled && isDocumentEnabled) R.drawable.ic_note_add_24dp else R.drawable.ic_import_file_24dp,
    if (isDocumentEnabled && isDocumentEnabled) R.string.document else R.string.import_pdf,
    { isPdfImportSupported }
  ),
  CONVERT(
    createPicker.button.convert,
    R.drawable.create_convert,
    R.string.convert_file,
    { !isDocumentEnabled && isConvertEnabled }
  ),
  ADD_FOLDER(
    createPicker.button.addFolder,
    R.drawable.create_folder,
    R.string.add_folder,
    { false }
  ),
  VIDEO(
    createPicker.button.video,
    R.drawable.create_video,
    R.string.video,
    { isVideoEnabled }
  ),
  CREATE_NEW(
    createPicker.button.createProject,
    R.drawable.ic_add_circle_outline_24dp,
    R.string.create_new,
    { false }
  ),
  CREATE_TEMPLATE(
    createPicker.button.createTemplate,
    R.drawable.ic_grid_plus_24dp,
    R.string.create_template,
    { isTemplatesEnabled && isTemplateCreationAllowed }
  );

  override val icon: Drawable? = null
  override val title: String? = null
  // Only the key's string is kept.
  override val contentDescription: String? = key.key

  // An empty companion, giving CreateFlow.Companion as a receiver for extensions.
  companion object
}
