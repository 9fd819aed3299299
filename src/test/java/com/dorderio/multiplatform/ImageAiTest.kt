/*
 * Calls the image and logo generation endpoints through the Ktorfit image service, wrapped in
 * their remote data sources and repositories, against a backend that is started and signed in with
 * an active company before each test. The lazily built HTTP client adds Basic auth from the
 * current user's token and hash, sends request bodies as Gson JSON, and decodes ErrorResponse
 * bodies with Gson, so a failure reaches the test as an HttpErrorResult. A successful result holds
 * an image URL, which ImageIO reads back to check the image's size or colour.
 */
package com.dorderio.multiplatform

import com.dorderio.app.AppEnvironment
import com.dorderio.app.createActiveCompany
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.multiplatform.data.core.account.interceptor.TokenExpiredHandler
import com.dorderio.multiplatform.data.core.service.ErrorResponse
import com.dorderio.multiplatform.data.core.service.HttpErrorResult
import com.dorderio.multiplatform.data.core.service.SuccessResult
import com.dorderio.multiplatform.data.imageAi.ImageGenerationRemoteDataSource
import com.dorderio.multiplatform.data.imageAi.ImageGenerationRepository
import com.dorderio.multiplatform.data.imageAi.LogoGenerationRemoteDataSource
import com.dorderio.multiplatform.data.imageAi.LogoGenerationRepository
import com.dorderio.multiplatform.data.imageAi.createImageService
import com.google.gson.Gson
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AI images and logos generated on the stand-in through the Ktorfit service, its data sources and repositories. */
@RunWith(RobolectricTestRunner::class)
class ImageAiTest {
    private val gson = Gson()
    private val service by lazy {
        // The base URL is left empty with checking turned off; each repository call receives base
        // explicitly instead.
        Ktorfit.Builder().baseUrl("", false).httpClient(HttpClient(OkHttp) {
            install(createClientPlugin("SessionJson") {
                // Each request carries Basic credentials built from the signed-in user's token and
                // hash; both must be set, which setUp arranges.
                onRequest { request, _ -> request.headers.append("Authorization", Credentials.basic(currentUserToken!!, currentUserHash!!)) }
                // String bodies pass through unchanged, because null keeps the default handling;
                // any other body is serialised to JSON by Gson.
                transformRequestBody { _, body, _ -> if (body is String) null else TextContent(gson.toJson(body), ContentType.Application.Json) }
                // Only responses typed as ErrorResponse are decoded here, from the full body text;
                // for any other type, null leaves decoding to the default.
                transformResponseBody { _, content, type ->
                    if (type.type == ErrorResponse::class) gson.fromJson(content.readRemaining().readText(), ErrorResponse::class.java) else null
                }
            })
        }).build().createImageService()
    }
    /**
     * Answers false to every expired-token callback.
     */
    private val tokenExpiredHandler = TokenExpiredHandler { _, _, _ -> false }
    /**
     * The API base URL with any trailing slashes removed.
     */
    private val base get() = AppEnvironment.apiBaseUrl().trimEnd('/')

    @Before
    fun setUp() = runBlocking { startBackendSignedIn("ai"); createActiveCompany() }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun generatesAnImageOfTheSizeAsked() = runBlocking {
        val repository = ImageGenerationRepository(ImageGenerationRemoteDataSource(service), tokenExpiredHandler)
        // Asks for a 640x320 PNG; the result's data is a URL that ImageIO must read as 640 by 320
        // pixels.
        val result = repository.generateImage(base, getActiveCompanyIdBase().toLong(), "a red fox at dawn", "photo", "640x320", "png")
        val image = ImageIO.read(URL((result as SuccessResult).data))
        assertEquals(640 to 320, image.width to image.height)
    }

    @Test
    fun generatesALogoAndAnswersTheServerMessageForAnEmptyPrompt() = runBlocking {
        val repository = LogoGenerationRepository(LogoGenerationRemoteDataSource(service), tokenExpiredHandler)
        val companyId = getActiveCompanyIdBase().toLong()
        val logo = repository.generateLogo(base, companyId, "#112233", "Acme", "Retail", "a fox", null, true)
        // The requested colour "#112233" is expected at pixel (0, 0); masking with 0xFFFFFF drops
        // the alpha byte before the comparison.
        assertEquals(0x112233, ImageIO.read(URL((logo as SuccessResult).data)).getRGB(0, 0) and 0xFFFFFF)
        // The same call with an empty prompt is expected to fail with status 400 and the server's
        // message.
        val empty = repository.generateLogo(base, companyId, null, null, "Retail", "", null, false) as HttpErrorResult
        assertEquals(400 to "Prompt required", empty.status to empty.msg)
    }
}
