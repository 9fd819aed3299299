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
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * Displays a document resolved from the provided [Uri] inside the Compose environment.
 *
 * This function creates a document state for the given [Uri] and uses it to display a document view.
 *
 * ### Usage:
 * ```
 * @Composable
 * fun MyDocumentView(documentUri: Uri) {
 *   DocumentView(
 *     documentUri = documentUri,
 *     modifier = Modifier.fillMaxSize()
 *   )
 * }
 * ```
 *
 * @param documentUri A [Uri] pointing to the document to display.
 * @param modifier An optional [Modifier] for styling the document view.
 * @param manager A [DocumentManager] to handle the document and annotation interactions. Defaults to [getDefaultDocumentManager].
 *
 * @throws com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException if the activity context is not a FragmentActivity.
 */
@Keep
@Composable
@ExperimentalPSPDFKitApi
public fun DocumentView(
  documentUri: Uri,
  modifier: Modifier = Modifier,
  manager: DocumentManager = getDefaultDocumentManager(),
) {
  DocumentView(
    rememberDocumentState(documentUri = documentUri),
    modifier,
    manager,
  )
}

/**
 * Displays a document state inside the Compose environment.
 *
 * This function uses a [DocumentState] and a [DocumentManager] to display a document view.
 * It sets the document, annotation and UI listeners, and adds the document fragment to the
 * activity's fragment container.
 *
 * ### Usage:
 * ```
 * @Composable
 * fun MyDocumentView(documentUri: Uri) {
 *   val documentState = rememberDocumentState(documentUri = documentUri)
 *
 *   DocumentView(
 *     documentState = documentState,
 *     modifier = Modifier.fillMaxSize()
 *   )
 * }
 * ```
 *
 * @param documentState The [DocumentState] describing the document to display.
 * @param modifier An optional [Modifier] for styling the document view.
 * @param manager A [DocumentManager] to handle document and annotation events. Defaults to [getDefaultDocumentManager].
 *
 * @throws com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException if the activity context is not a FragmentActivity.
 */
@Keep
@Composable
@ExperimentalPSPDFKitApi
public fun DocumentView(
  documentState: DocumentState,
  modifier: Modifier = Modifier,
  manager: DocumentManager = getDefaultDocumentManager(),
) {
  // Fragment transactions need a FragmentActivity; any other context, including one that merely
  // wraps an activity, fails this cast.
  val activity = LocalContext.current as? FragmentActivity
  if (activity == null) {
    throw NonFragmentActivityException()
  }
  // The container id must match the id passed to replace below, or the transaction has no view to
  // attach to.
  AndroidView(
    factory = { context ->
      FragmentContainerView(context).apply { id = R.id.pspdf__compose_fragment_container }
    },
    modifier = modifier,
  )
  // Keyed on the fragment instance, so listeners are rewired and the transaction repeated only
  // when the state supplies a different fragment.
  LaunchedEffect(key1 = documentState.fragment) {
    // A failed cast is swallowed here: listeners and the connection are skipped, yet the fragment
    // is still added below.
    runCatching {
      (documentState.fragment as ComposePdfFragment).apply {
        setDocumentListener(manager.documentListener)
        setAnnotationListener(manager.annotationListener)
        setUiListener(manager.uiListener)
        // Connected before the commit, so the state already refers to the fragment when it is
        // attached.
        documentState.setDocumentConnection(this)
      }
    }
    // replace removes whatever fragment currently occupies the container; commit runs
    // asynchronously.
    activity.supportFragmentManager
      .beginTransaction()
      .replace(
        R.id.pspdf__compose_fragment_container,
        documentState.fragment,
      )
      .commit()
  }
}
