package com.pspdfkit.jetpack.compose.views

import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberImageDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * Displays a Composable image document view displaying the PDFKit framework UI.
 *
 * @param imageUri The Uri of the image document to be opened.
 * @param modifier Modifier applied to the view hosting the document.
 * @param documentManager DocumentManager to handle documentListener, annotationListener and documentState.
 */
@ExperimentalPSPDFKitApi
@Composable
@Keep
public fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    val context = LocalContext.current

    val activityConfiguration = PdfActivityConfiguration.Builder(context).build()
    val imageDocumentActivityConfiguration =
        ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(activityConfiguration)

    // This delegates to the state-based overload, so the FragmentActivity requirement applies here
    // as well.
    ImageDocumentView(
        documentState = rememberImageDocumentState(
            imageUri = imageUri,
            imageDocumentActivityConfiguration = imageDocumentActivityConfiguration,
        ),
        modifier = modifier,
        documentManager = documentManager,
    )
}

/**
 * Displays a Composable image document view displaying the PDFKit framework UI.
 * Use [rememberImageDocumentState] to create [DocumentState].
 * The current context must be a [FragmentActivity], otherwise [NonFragmentActivityException] is thrown.
 *
 * @param documentState The [DocumentState] object containing details on the document open.
 * @param modifier Modifier applied to the view hosting the document.
 * @param documentManager DocumentManager to handle documentListener, annotationListener and documentState.
 */
@ExperimentalPSPDFKitApi
@Composable
@Keep
public fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    val context = LocalContext.current

    // The fragment transaction below needs supportFragmentManager, so any other context throws
    // here. A wrapped context fails this cast too.
    val currentActivity = context as? FragmentActivity ?: throw NonFragmentActivityException()

    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                // replace() targets this id, so both must stay equal.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        modifier = modifier,
    )

    // This effect is keyed on the fragment instance, so listeners are re-attached and the
    // container replaced only when the state supplies a new fragment.
    LaunchedEffect(documentState.fragment) {
        // If the fragment is not a ComposePdfFragment, the cast failure is swallowed. Listeners
        // and documentConnection then stay unset, but the fragment is still committed.
        runCatching {
            (documentState.fragment as ComposePdfFragment).apply {
                documentListener = documentManager.documentListener
                annotationListener = documentManager.annotationListener
            }.also { fragment ->
                documentState.documentConnection = fragment
            }
        }
        // Listeners are assigned before this commit, so the fragment has them before it is added.
        currentActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, documentState.fragment)
            .commit()
    }
}
