/*
 * Exercises the video editor's part-order panel on a saved project that has a video part and an
 * image part, passed to the panel by its projectId. One test edits the first part's duration
 * through the row's dialog and checks both the refusal of non-numeric text and the stored value.
 * The other test feeds a picked PNG through the media-selected callback and checks that the image
 * part's saved path moves into the cache folder. Both tests read the saved state back through
 * VideoProject.projects() and do not rely on the panel's list alone.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.cacheFolder
import com.dorderio.core.util.textInputLayout
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The video editor's segments panel: a part's duration is edited and stored with the project. */
@RunWith(RobolectricTestRunner::class)
class VideoPartsTest {
    @Test
    fun aPartsDurationIsSavedWithTheProject() {
        // The project is saved before the panel opens because the panel gets only its id. Parts
        // keep the order in which they were added: Video, then Image.
        val project = VideoProject().apply { title = "Clip"; addPart(VideoPart.Type.VIDEO); addPart(VideoPart.Type.IMAGE) }
        project.save()
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val panel = Screen.PULL_OUT_PART_ORDER.create().withArgs("argProjectId" to project.projectId) as VideoParts
        activity.showFragment(panel)
        awaitUi { panel.view != null && panel.recyclerView.childCount == 2 }
        // row reads the text of view id in the list's child i. Both children exist only after the
        // list has bound its two rows, which the wait above ensures.
        fun row(i: Int, id: Int) = panel.recyclerView.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Video", "Image"), listOf(row(0, R.id.tvName), row(1, R.id.tvName)))

        panel.recyclerView.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.findViewById<EditText>(android.R.id.input)!!
        // Text that is no number is refused with the app's own message, and the dialog stays.
        input.setText("soon")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(activity.getString(R.string.must_not_be_empty), input.textInputLayout?.error.toString())
        input.setText("12")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The typed 12 is saved on the first part as 12000, and the row then reads 12 s, so the
        // stored value is 1000 per shown second.
        assertEquals(12000L, VideoProject.projects().first { it.projectId == project.projectId }.parts[0].duration)
        awaitUi { row(0, R.id.tvDuration) == "12 s" }
    }

    @Test
    fun aPickedImageTakesAPartsPlace() {
        val project = VideoProject().apply { title = "Clip"; addPart(VideoPart.Type.VIDEO); addPart(VideoPart.Type.IMAGE) }
        project.save()
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val panel = Screen.PULL_OUT_PART_ORDER.create().withArgs("argProjectId" to project.projectId) as VideoParts
        activity.showFragment(panel)
        awaitUi { panel.view != null && panel.recyclerView.childCount == 2 }
        // A 4 by 4 PNG is actually written, so the picked path points at a file that decodes as an
        // image.
        val png = File(activity.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        val old = panel.items[1]
        // onResult is built for the part being replaced, old. It is passed to onPingExistingResult
        // as if the media request had answered with status 200 and the PNG's path, and the call is
        // launched in the panel's lifecycle scope.
        val onResult = VideoPartsOnMediaSelectedCallback(Ref.BooleanRef(), panel, true, old).onResult
        panel.lifecycleScope.launch { panel.onPingExistingResult(null, 200, onResult, true, old, png.path, true, false, null) }
        // Replacement is checked by identity: the list still has two items, but the second is a
        // new object. In the saved project the video part still has no path, and the image part's
        // path is picked.png under video_parts in the cache folder.
        awaitUi { panel.items.size == 2 && panel.items[1] !== old }
        awaitUi { VideoProject.projects().first { it.projectId == project.projectId }.parts.map { it.path } == listOf(null, File(cacheFolder, "video_parts/picked.png").path) }
    }
}
