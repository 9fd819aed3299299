package com.dorderio.app.feature.imageAi

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.goOnline
import com.dorderio.app.model.Event
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiGenerationViewModel
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiViewModel
import com.dorderio.multiplatform.feature.logoAi.vm.LogoAiViewModel
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AI image and logo screens (the photo picker's ADD_AI page): images drawn by the stand-in from the words given. */
@RunWith(RobolectricTestRunner::class)
class AiImageTest {
    private val picked = mutableListOf<Event>()

    @Suppress("unused")
    fun onEvent(event: Event) {
        if (event.command == "cmdMediaSelected") picked += event
    }

    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("aiimage")
        createActiveCompany()
        goOnline()
        EventBus.getDefault().register(this@AiImageTest)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        signOutAndStopBackend()
    }

    private fun show(screen: Screen): AiScreenHandler {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val handler = screen.create() as AiScreenHandler
        handler.arguments = (handler.arguments ?: Bundle()).apply {
            putString("argMediaPickingFlow", MediaPickingFlow.ADD_IMAGE.name); putString("item", "t1")
        }
        activity.showFragment(handler)
        awaitUi { handler.view != null }
        return handler
    }

    @Test
    fun anImageFromAPromptAndALogoFromACompanyNameArePicked() {
        val image = show(Screen.IMAGE_AI)
        val form = ImageAiViewModel(image, image)
        form.generate()
        assertFalse(form.state.value.showGeneration)

        val generation = ImageAiGenerationViewModel(image, image)
        generation.generate("a red bicycle on a hill", "256x256", "vintage")
        awaitUi { generation.state.value.url != null }
        generation.onInsertClick()
        awaitUi { picked.isNotEmpty() }
        assertEquals("t1", picked.single().target)
        assertTrue(picked.single().media!!.url!!.endsWith(".png"))

        val logoScreen = show(Screen.LOGO_AI)
        val logo = LogoAiViewModel(logoScreen, logoScreen)
        logo.setIndustry("Bakery")
        logo.onBrandNameChanged("Acme Bread")
        logo.onAutoLogoToggled(true)
        logo.submit()
        awaitUi { picked.size == 2 }
        assertEquals(logo.state.value.logoUrl, picked.last().media!!.url)
    }
}
