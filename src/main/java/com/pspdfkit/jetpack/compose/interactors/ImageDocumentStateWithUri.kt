package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder
import kotlin.io.nameWithoutExtension

/** Represents a state of the [com.pspdfkit.jetpack.compose.views.DocumentView]
 * @param context Context used to build the document fragment.
 * @param documentUri Uri of the document.
 * @param configuration [PdfActivityConfiguration] configuration of the document.
 * */
public class ImageDocumentStateWithUri(
  public val context: Context,
  public val documentUri: Uri,
  public val configuration: PdfActivityConfiguration,
) : DocumentState(context, configuration) {

  /**
   * Built once per state; DocumentView casts it to ComposePdfFragment, so this fragment class must
   * stay.
   */
  override val fragment: PdfUiFragment =
    PdfUiFragmentBuilder.fromImageUri(context, documentUri)
      .fragmentClass(ComposePdfFragment::class.java)
      .configuration(configuration)
      .build()

  override val title: String?
    get() {
      // toFile throws for non-file Uris such as content Uris; those give an empty title.
      return try {
        documentUri.toFile().nameWithoutExtension
      } catch (e: Exception) {
        ""
      }
    }
}
