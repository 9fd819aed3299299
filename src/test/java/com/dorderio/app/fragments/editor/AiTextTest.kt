package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.goOnline
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Event
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AI write pull-out, opened from the brand kit's texts: texts written by the stand-in from a prompt. */
@RunWith(RobolectricTestRunner::class)
class AiTextTest {
    /** The texts the pull-out hands to the editor's text element. */
    private val sent = mutableListOf<String>()

    @Suppress("unused")
    fun onEvent(event: Event) {
        if (event.command == "cmdTextChanged") sent += event.text!!
    }

    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("ai")
        createActiveCompany()
        goOnline()
        EventBus.getDefault().register(this@AiTextTest)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        signOutAndStopBackend()
    }

    @Test
    fun aTextWrittenFromAPromptGoesToTheTextElementAndAnEmptyPromptIsRefused() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val texts = Screen.BRAND_KIT_TEXTS.create() as BrandKitTexts
        texts.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.EDITOR_USER_ASSETS.ordinal) }
        activity.showFragment(texts)
        awaitUi { texts.view != null }

        texts.showAddMenu("ADD_EXTRA", BrandKitAssetType.TEXT)
        awaitUi { activity.supportFragmentManager.fragments.any { it is PullOutAiText && it.view != null } }
        val aiText = activity.supportFragmentManager.fragments.filterIsInstance<PullOutAiText>().single()
        val prompt = aiText.requireView().findViewById<EditText>(R.id.etPrompt)

        aiText.requireView().findViewById<android.view.View>(R.id.bGenerate).performClick()
        assertEquals(activity.getString(R.string.must_not_be_empty), prompt.error?.toString())

        prompt.setText("fresh bread every morning")
        aiText.requireView().findViewById<android.view.View>(R.id.bGenerate).performClick()
        val results = aiText.requireView().findViewById<LinearLayout>(R.id.llResults)
        awaitUi { results.childCount > 0 }
        assertTrue(aiText.viewModel.texts.value.contains("Fresh bread every morning."))

        results.getChildAt(0).performClick()
        awaitUi { sent.isNotEmpty() }
        assertEquals("Fresh Bread Every Morning", sent.single())
    }
}
