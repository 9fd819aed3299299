/*
 * Checks that blank video projects get distinct titles, are listed in the order they were created,
 * and keep their extension and size after a Gson round trip.
 */
package com.dorderio.app

import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.VideoProjectTypeToken
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tools home and the video projects it starts. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun aBlankVideoProjectIsStoredAndReadBack() = runBlocking {
        val first = VideoProject.createBlank(appContext)
        // The first title is taken once a video of that name exists.
        first.projectFile(appContext, first.extension).writeText("")
        val second = VideoProject.createBlank(appContext)

        // Both projects are listed in creation order, and the second holds a single BLANK part.
        val stored = VideoProject.projects
        assertEquals(listOf(first.projectId, second.projectId), stored.map { it.projectId })
        assertEquals(listOf("Untitled", "Untitled_1"), stored.map { it.title })
        assertEquals(listOf(VideoPart.Type.BLANK), stored[1].parts.map { it.type })

        // VideoProjectTypeToken gives Gson the full type to rebuild the project.
        val copy = gson.fromJson<VideoProject>(gson.toJson(second), VideoProjectTypeToken().type)
        assertEquals("mp4", copy.extension)
        // 1920 is the width the blank project is expected to carry after the round trip.
        assertEquals(1920f, copy.videoProjectSize!!.width)
    }
}
