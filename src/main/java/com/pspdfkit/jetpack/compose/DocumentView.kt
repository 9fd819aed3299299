package com.pspdfkit.jetpack.compose

import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStarted
import com.pspdfkit.R
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder
import com.pspdfkit.ui.requirePdfFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The [DocumentView] displays a [PdfDocument] in the supplied [documentUri] uri.
 *
 * Currently, document viewing is implemented using a [PdfFragment] which requires a
 * [FragmentActivity].
 *
 * @param documentUri URI for document to be displayed.
 * @param modifier Modifier for the view.
 */
@Keep
@Composable
public fun DocumentView(
    documentUri: Uri,
    modifier: Modifier = Modifier,
) {
    val documentState = rememberDocumentState(documentUri)
    DocumentView(documentState, modifier)
}

/**
 * The [DocumentView] displays a [PdfFragment] for the supplied [documentUri] uri and
 * [configuration].
 *
 * @param documentState The [DocumentState] instance to use for the view.
 * @param modifier Modifier for the view.
 */
@Keep
@Composable
@SuppressLint("pspdfkit-experimental")
fun DocumentView(documentState: DocumentState, modifier: Modifier = Modifier) {
    // Fragment transactions need the activity's supportFragmentManager, so any other context type
    // fails here with NonFragmentActivityException.
    val activity = LocalContext.current as? FragmentActivity ?: throw NonFragmentActivityException()

    // Keyed on URI and configuration, so a new fragment is built only when either of them changes;
    // page changes reuse the same fragment.
    val fragment =
        remember(documentState.documentUri, documentState.configuration) {
            val builder = PdfUiFragmentBuilder.fromUri(activity, documentState.documentUri)
            builder.configuration(documentState.configuration)
            builder.build()
        }

    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                // This id must match the container id used in the replace transaction below.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        update = {
            // Reading currentPage here re-runs this block whenever that value changes.
            val page = documentState.currentPage.value
            if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                // Page updates are skipped until the fragment reaches CREATED.
                fragment.setPageIndex(page)
            }
        },
        modifier = modifier,
    )

    // This scope is cancelled when DocumentView leaves the composition, which stops pending page
    // updates.
    val scope = rememberCoroutineScope()

    LaunchedEffect(fragment) {
        // Keying on the fragment re-runs this transaction whenever a new fragment is built,
        // replacing the old one in the container.
        activity.supportFragmentManager
            .beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, fragment)
            .commit()

        // Now that the [PdfFragment] has been loaded, add the document listener to [DocumentState] so that
        // we can be notified whenever the page is scrolled.
        fragment.lifecycle.withStarted {
            // This block runs only once the fragment has reached STARTED.
            fragment.setPageIndex(documentState.currentPage.value)
            val pdfFragment: PdfFragment = fragment.requirePdfFragment()
            pdfFragment.addDocumentListener(
                DocumentPageChangedListener { page ->
                    // We launch a new coroutine here so that this call is executed on the
                    // main thread because we're modifying the state of a snapshot state
                    // object. This is by default restricted to the main thread.
                    scope.launch(Dispatchers.Main) { documentState.currentPage.value = page }
                }
            )
        }
    }
}
