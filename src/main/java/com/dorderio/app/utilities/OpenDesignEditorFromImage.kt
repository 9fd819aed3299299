/*
 * Opens the design editor activity from a fragment, passing the project, folder, preview URL and
 * sizes as intent extras. The blank preview size is stored as JSON in the fragment's arguments and
 * is parsed into a Size. If that parse fails on a duplicate key, the JSON is read as a generic
 * object, written out again and parsed a second time. Any other failure is reported, and the extra
 * becomes null. The cmdDestroyEditor event is sent before the intent is built, and a dialog
 * fragment dismisses itself afterwards.
 */
package com.dorderio.app.utilities

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.logException
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

fun Fragment.openDesignEditorFromImage(projectId: String?, project: Project?, folderId: Long,
                                       backRemoverFlow: Boolean, previewUrl: String?,
                                       previewItem: MediaItem, previewSize: Ref.ObjectRef<Size>) {
    Event("cmdDestroyEditor").send()

    // argProjectId falls back to the project's id, and argPreviewUrl falls back to the preview
    // item's fileUrl when that item is a Media. Either value can still end up null.
    val intent = newIntentForClass<DesignEditorActivity>(
        "argProjectId" to (projectId ?: project?.id),
        "argProject" to project?.toJsonString(),
        "argFolderId" to folderId,
        "argBackRemoverFlow" to backRemoverFlow,
        "argPreviewUrl" to (previewUrl ?: (previewItem as? Media)?.fileUrl),
        "argPreviewBlankSize" to (arguments?.getString("argPreviewBlankSize")?.let {
            with(SizeTypeToken().type) {
                try {
                    gson().fromJson<Size>(it, this)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it is not reported as a parse error.
                    throw e
                } catch (e: Throwable) {
                    val s = e.message

                    // Parsing failed on a duplicate key, so round-trip through a generic object to drop duplicates
                    if (e is JsonSyntaxException && s?.contains("duplicate key") == true) {
                        logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                        try {
                            val json = gson().fromJson(it, ObjectTypeToken())

                            json?.toJson()?.let { deduplicated -> gson().fromJson<Size>(deduplicated, this) }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            ErrorReporter.report(Exception("Extra $this cannot be deserialized from $it", e))
                            null
                        }
                    } else {
                        ErrorReporter.report(Exception("Extra $this cannot be deserialized from $it", e))
                        null
                    }
                }
            }
        })?.toJson(),
            "argPreviewRealSize" to previewSize.element.toJson(),
            "argLicenseable" to (previewItem.toJson())
    )

    // A null intent starts nothing, but a dialog fragment is still dismissed.
    intent?.let { startActivity(it) }

    if (this is DialogFragment)
        dismiss()
}
