package com.dorderio.app.activity.main

import android.app.AlertDialog
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A video project the editor asked to save: once the dialog is accepted, its assembled video goes up to the editor's assets. */
@RunWith(RobolectricTestRunner::class)
class SaveVideoTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun acceptingTheDialogUploadsTheAssembledVideoForTheEditor() {
        // The design has to exist on the backend before the editor opens. Setup therefore runs
        // blocking and yields the design's numeric id as a string.
        val designId = runBlocking {
            startBackendStandIn()
            // System.nanoTime makes each run's email unique, so a new sign-up never collides with
            // an earlier account.
            signUpAndSignIn("video${System.nanoTime()}@example.com")
            createActiveCompany()
            createDesign("Clip", JSONArray().put(JSONObject().put("id", 1).put("width", 1080).put("height", 1080).put("unit", "px")))
                .getLong("id").toString()
        }
        val editor = openDesignEditor(designId)
        val project = VideoProject().apply { title = "Clip" }

        SaveVideoAfterConfirm(project, editor)(AlertDialog.Builder(editor).create())
        // Work posted by the confirm step runs only once the main looper is idled. Before that, no
        // service has been started.
        ShadowLooper.idleMainLooper()

        // nextStartedService returns null when the queue is empty, which ends the sequence. first
        // then throws, failing the test if no upload service was started.
        val upload = generateSequence { shadowOf(editor.application).nextStartedService }
            .first { it.component?.className == VideoUploadService::class.java.name }
        assertEquals(project.projectFile(editor, "mp4").path, upload.getStringExtra("item"))
        // The context travels as the enum's ordinal. The -1 default makes a missing extra fail the
        // comparison.
        assertEquals(BrandKitContext.EDITOR_USER_ASSETS.ordinal, upload.getIntExtra("argBrandKitContext", -1))
        assertTrue(upload.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false))
    }
}
