/*
 * Holds the state of a single image generation and runs its request. generate cancels any earlier
 * job and resets the state to a loading one for the new prompt. It then calls the image repository
 * with the base channel's URL and company id, and maps the three ApiResult kinds to a trimmed URL
 * or one of three error messages. Report and insert read the latest state and pass the prompt and
 * URL on to the feature channel.
 */
package com.dorderio.multiplatform.feature.imageAi.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.multiplatform.data.core.service.ErrorResult
import com.dorderio.multiplatform.data.core.service.HttpErrorResult
import com.dorderio.multiplatform.data.core.service.SuccessResult
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.FeatureChannel
import dorderio.multiplatform.generated.resources.CommonMainString0
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource

/** One generation: busy while asked, then the image's [url] or the [error] to show. */
data class ImageAiGenerationState(
    val prompt: String = "",
    val loading: Boolean = false,
    val url: String? = null,
    val error: StringResource? = null,
    val dropDownExpanded: Boolean = false
)

/** Asks the backend (brand/companies/{id}/ai) for an image and hands the one made to the app. */
class ImageAiGenerationViewModel(
    private val featureChannel: FeatureChannel,
    private val baseChannel: BaseChannel
) : ViewModel() {
    private val _state = MutableStateFlow(ImageAiGenerationState())
    val state: StateFlow<ImageAiGenerationState> = _state
    private var job: Job? = null

    /** Generates from [prompt] at [size] ("WxH") in [artStyleId]; a request still running is dropped. */
    fun generate(prompt: String, size: String, artStyleId: String?) {
        // Cancelling first stops an older request from writing its result over the new one's
        // state.
        job?.cancel()
        // A fresh state rather than a copy, so the previous url, error and open dropdown are all
        // cleared.
        _state.value = ImageAiGenerationState(prompt = prompt, loading = true)
        job = viewModelScope.launch {
            // The image format is always png.
            val result = baseChannel.imageRepository.generateImage(baseChannel.baseUrl, baseChannel.companyId, prompt, artStyleId, size, "png")
            _state.update {
                // A success body is trimmed, so surrounding whitespace or a trailing newline does
                // not end up in the URL.
                when (result) {
                    is SuccessResult -> it.copy(loading = false, url = result.data.trim())
                    // The backend turns down a prompt it won't draw with 422.
                    is HttpErrorResult -> it.copy(loading = false, error = if (result.status == ImageAiStatusCodes.HTTP_422_UNPROCESSABLE_ENTITY)
                        CommonMainString0.sorry_your_request_is_considered_inappropriate_etc else CommonMainString0.we_could_not_process_your_request_at_this_time)
                    is ErrorResult -> it.copy(loading = false, error = CommonMainString0.there_is_an_issue_connecting_to_the_server)
                }
            }
        }
    }

    /**
     * Only the dropdown flag changes, so a generation in progress keeps its other fields.
     */
    fun setDropDownExpanded(expanded: Boolean) = _state.update { it.copy(dropDownExpanded = expanded) }

    fun onReportButtonClick() {
        // The dropdown is closed before reporting so the menu does not stay open.
        setDropDownExpanded(false)
        // The url may still be null here; onReport accepts a null url.
        featureChannel.onReport(_state.value.prompt, _state.value.url)
    }

    fun onInsertClick() {
        // Does nothing while no image exists.
        _state.value.url?.let(featureChannel::onInsertImage)
    }
}
