/*
 * Keeps the logo form in one state flow and turns it into a logo request. Each handler copies one
 * field into the state. submit takes a snapshot of the form, refuses it while canSubmit is false,
 * marks it loading, converts the accent colour to hex and calls the logo repository with the base
 * channel's URL and company id. A success stores the trimmed URL and hands it straight to the
 * feature channel; HTTP and connection failures each set their own message. The colour and an
 * uploaded logo come from the app through the picked and uploaded callbacks.
 */
package com.dorderio.multiplatform.feature.logoAi.vm

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.multiplatform.data.core.service.ErrorResult
import com.dorderio.multiplatform.data.core.service.HttpErrorResult
import com.dorderio.multiplatform.data.core.service.SuccessResult
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.FeatureChannel
import com.dorderio.multiplatform.feature.core.model.ArtStyle
import dorderio.multiplatform.generated.resources.CommonMainString0
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource

/** The logo screen's form (industry, brand name, colour, style, prompt) and its last logo. */
data class LogoAiViewState(
    val firstInput: String = "",
    val brandName: String = "",
    val isAutoLogo: Boolean = false,
    val accentColor: Color? = null,
    val selectedStyle: ArtStyle? = null,
    val prompt: String = "",
    val promptMaxLength: Int = 400,
    val isCustomStyle: Boolean = false,
    val logoUrl: String? = null,
    val localLogoUrl: String? = null,
    val loading: Boolean = false,
    val error: StringResource? = null
) {
    /** An industry, and a prompt or a brand name to draw from, while no logo is being made. */
    val canSubmit: Boolean get() = !loading && firstInput.isNotBlank() && (prompt.isNotBlank() || brandName.isNotBlank())
}

/** Asks the backend (brand/companies/{id}/ai/logo) for a logo from the form and hands it to the app. */
class LogoAiViewModel(
    private val featureChannel: FeatureChannel,
    private val baseChannel: BaseChannel
) : ViewModel() {
    private val _state = MutableStateFlow(LogoAiViewState())
    val state: StateFlow<LogoAiViewState> = _state

    val buttonTextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp)

    fun setIndustry(industry: String) = _state.update { it.copy(firstInput = industry) }

    /**
     * Clearing the brand name switches auto logo off: with it on and the name set to "", it
     * becomes false. Typing a name again does not turn it back on.
     */
    fun onBrandNameChanged(name: String) = _state.update { it.copy(brandName = name, isAutoLogo = it.isAutoLogo && name.isNotEmpty()) }

    fun onAutoLogoToggled(on: Boolean) = _state.update { it.copy(isAutoLogo = on) }

    /**
     * Picking the selected style again clears it, leaving no style.
     */
    fun onStyleSelected(style: ArtStyle) = _state.update { it.copy(selectedStyle = style.takeIf { s -> s != it.selectedStyle }) }

    /**
     * Longer input is cut to promptMaxLength, so 450 characters keep their first 400.
     */
    fun onPromptChanged(prompt: String) = _state.update { it.copy(prompt = prompt.take(it.promptMaxLength)) }

    fun onCustomStyleChanged(custom: Boolean) = _state.update { it.copy(isCustomStyle = custom) }

    /** The colour picked in the app for [FeatureChannel.onColorClicked] (ARGB), or none. */
    fun onAccentColorPicked(color: Long?) = _state.update { it.copy(accentColor = color?.let { c -> Color(c.toInt()) }) }

    /** The user's own logo, uploaded by the app for [FeatureChannel.onUploadLogoClicked]. */
    fun onLogoUploaded(url: String?, localUrl: String?) = _state.update { it.copy(logoUrl = url, localLogoUrl = localUrl) }

    fun submit() {
        // The request is built from this snapshot, so edits made while it runs are not sent.
        val form = _state.value
        if (!form.canSubmit) return
        // Setting loading makes canSubmit false, so a second submit is refused until this one
        // finishes.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // Only the RGB bits are kept and padded to six hex digits, so opaque red 0xFFFF0000
            // gives "#ff0000" and the alpha is dropped.
            val colour = form.accentColor?.let { "#%06x".format(it.toArgb() and 0xFFFFFF) }
            // A blank brand name is sent as null, and the style is sent as its id or null.
            val result = baseChannel.logoRepository.generateLogo(
                baseChannel.baseUrl, baseChannel.companyId, colour, form.brandName.ifBlank { null },
                form.firstInput, form.prompt, form.selectedStyle?.id, form.isAutoLogo
            )
            // Every HTTP error status gets the same message here; a 422 is not told apart as it is
            // on the image screen.
            when (result) {
                is SuccessResult -> {
                    val url = result.data.trim()
                    _state.update { it.copy(loading = false, logoUrl = url) }
                    // The logo goes to the app at once, with no separate insert step.
                    featureChannel.onInsertImage(url)
                }
                is HttpErrorResult -> _state.update { it.copy(loading = false, error = CommonMainString0.we_could_not_process_your_request_at_this_time) }
                is ErrorResult -> _state.update { it.copy(loading = false, error = CommonMainString0.there_is_an_issue_connecting_to_the_server) }
            }
        }
    }
}
