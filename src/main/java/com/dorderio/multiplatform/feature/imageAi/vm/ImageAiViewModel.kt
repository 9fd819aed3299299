package com.dorderio.multiplatform.feature.imageAi.vm

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.FeatureChannel
import com.dorderio.multiplatform.feature.core.model.ArtStyle
import com.dorderio.multiplatform.feature.core.model.AspectRatio
import com.dorderio.multiplatform.feature.core.model.AspectRatios
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The image screen's form: the prompt, its size and style, and whether the generation view is up. */
data class ImageAiViewState(
    val input: String = "",
    val symbolLimit: Int = 400,
    val aspectRatio: AspectRatio = AspectRatios.items.first(),
    val artStyle: ArtStyle? = null,
    val showGeneration: Boolean = false
) {
    /** A prompt of some words within the limit. */
    val isSubmitEnabled: Boolean get() = input.isNotBlank() && input.length <= symbolLimit
}

class ImageAiViewModel(
    private val featureChannel: FeatureChannel,
    private val baseChannel: BaseChannel
) : ViewModel() {
    private val _state = MutableStateFlow(ImageAiViewState())
    val state: StateFlow<ImageAiViewState> = _state

    fun onInputChange(input: String) = _state.update { it.copy(input = input) }

    fun onAspectRatioChange(aspectRatio: AspectRatio) = _state.update { it.copy(aspectRatio = aspectRatio) }

    /** Picking the chosen style again leaves none chosen. */
    fun onArtStyleChange(artStyle: ArtStyle) = _state.update { it.copy(artStyle = artStyle.takeIf { s -> s != it.artStyle }) }

    /** Shows the generation view, which generates from the current form. */
    fun generate() {
        if (_state.value.isSubmitEnabled) _state.update { it.copy(showGeneration = true) }
    }

    fun onCloseMainClick() = baseChannel.onClose()

    /** Back from the generation view to the form, which keeps what was entered. */
    fun onCloseGenerationClick() = _state.update { it.copy(showGeneration = false) }

    @Composable
    fun buttonColors(): ButtonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.secondary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        disabledContainerColor = MaterialTheme.colorScheme.inverseSurface,
        disabledContentColor = MaterialTheme.colorScheme.onBackground
    )
}
