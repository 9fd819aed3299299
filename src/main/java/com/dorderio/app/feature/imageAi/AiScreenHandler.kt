package com.dorderio.app.feature.imageAi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.AppHelpers
import com.dorderio.app.fragments.create.MediaPicker.Companion.pick
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.RequestInterceptor
import com.dorderio.app.ui.compose.utils.colorScheme
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.args
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.multiplatform.data.core.account.interceptor.TokenExpiredHandler
import com.dorderio.multiplatform.data.imageAi.ImageGenerationRemoteDataSource
import com.dorderio.multiplatform.data.imageAi.ImageGenerationRepository
import com.dorderio.multiplatform.data.imageAi.LogoGenerationRemoteDataSource
import com.dorderio.multiplatform.data.imageAi.LogoGenerationRepository
import com.dorderio.multiplatform.data.imageAi.createImageService
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.FeatureChannel
import com.dorderio.multiplatform.feature.imageAi.view.ImageAiMainScreen
import com.dorderio.multiplatform.feature.logoAi.view.LogoAiMainScreen
import com.dorderio.multiplatform.feature.logoAi.vm.LogoAiViewModel
import com.google.gson.Gson
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import org.jetbrains.compose.resources.getString

/**
 * The AI image (Screen.IMAGE_AI) and AI logo (Screen.LOGO_AI, "argLogo") screens of the photo picker's ADD_AI
 * mode: shows the shared screen, serves it the backend's services, and hands the image it makes back as the
 * other picker pages do (MediaPicker's pick: "cmdMediaSelected" for the picker's flow and caller, "item").
 */
class AiScreenHandler : ScreenFragment(), FeatureChannel, BaseChannel {
    private val isLogo: Boolean get() = arguments?.getBoolean("argLogo") == true

    override val screen: Screen get() = if (isLogo) Screen.LOGO_AI else Screen.IMAGE_AI

    private val flow: MediaPickingFlow?
        get() = arguments?.getString("argMediaPickingFlow")?.let(MediaPickingFlow::valueOf)

    /** The API's own base URL is the client's; the services put nothing between it and the endpoint. */
    override val baseUrl: String = ""

    override val companyId: Long get() = getActiveCompanyIdBase().toLongOrNull() ?: 0L

    private val ktorfit by lazy {
        val client = HttpClient(OkHttp) {
            engine { preconfigured = FirestarterK.httpClient.newBuilder().addInterceptor(RequestInterceptor()).build() }
            // Request bodies (the data classes the services send) go as JSON.
            install(createClientPlugin("JsonBodies") {
                transformRequestBody { _, content, _ ->
                    if (content is OutgoingContent) null else TextContent(Gson().toJson(content), ContentType.Application.Json)
                }
            })
        }
        Ktorfit.Builder().baseUrl(AppEnvironment.apiBaseUrl().removeSuffix("/"), false).httpClient(client).build()
    }

    /** A 403 is answered as it came: the app renews sessions on its own calls. */
    private val tokenExpiredHandler = TokenExpiredHandler { _, _, _ -> false }

    override val imageRepository by lazy { ImageGenerationRepository(ImageGenerationRemoteDataSource(ktorfit.createImageService()), tokenExpiredHandler) }

    override val logoRepository by lazy { LogoGenerationRepository(LogoGenerationRemoteDataSource(ktorfit.createImageService()), tokenExpiredHandler) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            val scheme = context.colorScheme
            setContent {
                if (isLogo) {
                    val viewModel = LogoAiMainScreen(false, scheme, this@AiScreenHandler, this@AiScreenHandler, "", null).also { logoViewModel = it }
                    val error = viewModel.state.collectAsState().value.error
                    LaunchedEffect(error) { error?.let { Toast.makeText(context, getString(it), Toast.LENGTH_LONG).show() } }
                } else
                    ImageAiMainScreen(flow == MediaPickingFlow.ADD_IMAGE, scheme, this@AiScreenHandler, this@AiScreenHandler, null, null, null, null)
            }
        }

    /** The logo screen's view model, for the colour and the upload picked in the app's own screens. */
    private var logoViewModel: LogoAiViewModel? = null

    /** The gallery page picks the logo; its pick comes back as "cmdMediaSelected" for this screen. */
    override fun onUploadLogoClicked() =
        showScreen(Screen.GALLERY_PICKER.create().apply { args.putString("item", this@AiScreenHandler.hashCode().toString()) })

    /** The colour panel picks the colour; it comes back as "cmdColorSelected". */
    override fun onColorClicked(color: Long?) = showScreen(Screen.PULL_OUT_COLOR_PICKER.create())

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdColorSelected" -> logoViewModel?.onAccentColorPicked(event.number.toLong())
            "cmdMediaSelected" -> if (event.target == hashCode().toString()) logoViewModel?.onLogoUploaded(null, event.media?.url)
        }
    }

    override fun onInsertImage(url: String) = pick(Media(Media.typeOnlineUrl).apply { this.url = url })

    override fun onReport(prompt: String, url: String?) {
        activity?.let { AppHelpers.sendFeedback(it, Support.LIVE_BUG, false, null) { jo -> jo.put("ai_prompt", prompt).put("ai_result", url) } }
    }

    override fun onClose() = close()
}
