/*
 * Builds the AI image entry screen. ImageAiMainScreen gets a keyed ImageAiViewModel, seeds it once
 * from optional starting values, collects its state and cross-fades between the input form and the
 * generation screen based on showGeneration. The form, ImageAiMainScreenContent and then
 * AiImageView, reads every value from the state and sends each edit back through a view model
 * callback, so data flows down from state and events flow up into the view model. Generation
 * starts only through a local onSubmit that checks isSubmitEnabled before calling generate().
 */
package com.dorderio.multiplatform.feature.imageAi.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.comp.Toolbar
import com.dorderio.multiplatform.feature.core.component.AspectRatioPicker
import com.dorderio.multiplatform.feature.core.component.CustomRoundedButton
import com.dorderio.multiplatform.feature.core.component.InputFieldWithTitle
import com.dorderio.multiplatform.feature.core.component.StylePicker
import com.dorderio.multiplatform.feature.core.model.ArtStyle
import com.dorderio.multiplatform.feature.core.theme.ColorScheme
import com.dorderio.multiplatform.feature.core.theme.DorderioTheme
import com.dorderio.multiplatform.feature.core.view.ImageAiGenerationScreen
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiViewModel
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiViewState
import dorderio.multiplatform.generated.resources.StringResources
import dev.icerock.moko.mvvm.compose.getViewModel
import dev.icerock.moko.mvvm.compose.viewModelFactory
import com.dorderio.multiplatform.feature.core.FeatureChannel
import com.dorderio.multiplatform.feature.core.model.AspectRatio
import com.dorderio.multiplatform.feature.core.model.AspectRatios
import com.dorderio.multiplatform.feature.core.model.StylePresets
import org.jetbrains.compose.resources.stringResource

/**
 * Shows the prompt field, the aspect ratio and style pickers, and the generate button. It keeps no
 * state of its own: it draws the values it is given, and every change goes to viewModel, which
 * then sends new state back down through the caller.
 */
@Composable
fun AiImageView(
    viewState: ImageAiViewState,
    viewModel: ImageAiViewModel,
    modifier: Modifier = Modifier,
    input: String ,
    symbolLimit: Int,
    aspectRatio: AspectRatio,
    artStyle: ArtStyle?,
    isSubmitEnabled: Boolean

) {
    // Both the keyboard Done action and the button use this lambda. The Done action does not
    // follow the button's enabled flag, so this check on viewState.isSubmitEnabled is the only
    // thing that stops generate() from running from the keyboard while submission is off.
    val onSubmit = {
        if(viewState.isSubmitEnabled){
            viewModel.generate()
        }
    }

    // Column to arrange UI elements vertically
    Column(
        modifier = modifier.padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // Input field with title and placeholder
        InputFieldWithTitle(
            value = input,
            height = 120.dp,
            title = StringResources.inputTitle(),
            placeholderText = StringResources.inputPlaceholder(),
            inputLimit = symbolLimit,
            showSymbolCount = true,
            onChange = { viewModel.onInputChange(it) },
            onSubmit = {
                onSubmit()
            },
            imeAction = ImeAction.Done,
            singleLine = false,
            readOnly = false
        )
        // Picker to choose aspect ratio
        AspectRatioPicker(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            items = AspectRatios.items,
            selected = aspectRatio,
            onSelected = { viewModel.onAspectRatioChange(it) }
        )
        // Picker to choose style
        StylePicker(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            items = StylePresets.items,
            selected = artStyle,
            onSelected = { viewModel.onArtStyleChange(it) }
        )

        // The weighted spacer takes up all leftover height, which pushes the button to the bottom.
        // This needs the Column to have a bounded height, which the fillMaxSize modifier from
        // ImageAiMainScreenContent provides.
        Spacer(modifier = Modifier.weight(1f))

        // Button for submitting generation
        CustomRoundedButton(
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            text = stringResource(StringResources.generateButton()),
            enabled = isSubmitEnabled,
            colors = viewModel.buttonColors(),
            color = Color.Unspecified,
            onClick = {
                onSubmit()
            },
        )
    }
}

/**
 * Returns the same view model it renders, so the caller can use it.
 */
@Composable
fun ImageAiMainScreen(
    editorFlow: Boolean,
    colorScheme: ColorScheme,
    featureChannel: FeatureChannel,
    baseChannel: BaseChannel,
    insertButtonText: String?,
    initialInput: String?,
    initialSize: String?,
    initialArtStyleId: String?
): ImageAiViewModel {
    // Initialize ViewModel with custom channels and parameters
    val viewModel = getViewModel(key = "imageai-main-screen",
        factory = viewModelFactory {
            // The factory runs only when no view model exists yet for the key
            // "imageai-main-screen". Recompositions reuse that instance, so the seeding below
            // happens once per view model and does not overwrite later edits.
            ImageAiViewModel(
                featureChannel = featureChannel,
                baseChannel = baseChannel).apply {
                    // Seeding needs an empty current input and a non-null initialInput. If
                    // initialInput is null, initialSize and initialArtStyleId are ignored too. For
                    // example, a size given with no input leaves the default aspect ratio.
                    if(state.value.input.isEmpty() && initialInput != null){
                        // Initialize ViewModel with custom parameters if initialInput is provided
                        onInputChange(initialInput)
                        // The size string is matched against the ids in AspectRatios.items. If no
                        // id matches, nothing is applied and the state's own aspect ratio stays.
                        initialSize?.let { size ->
                            val item = AspectRatios.items.find { it.id == size}
                            item?.let { onAspectRatioChange(it) }
                        }

                        // The style id is matched the same way against StylePresets.items. An
                        // unknown id leaves artStyle unchanged, possibly null.
                        initialArtStyleId?.let { artStyleId ->
                            val item = StylePresets.items.find { it.id == artStyleId}
                            item?.let { onArtStyleChange(it) }
                        }
                    }
                }
        }
    )
    // Observe ViewModel's state flow
    val viewState by viewModel.state.collectAsState()

    // Apply DorderioTheme to the UI elements
    DorderioTheme(colorScheme) {
        // Surface to provide background color
        Surface(
            modifier = Modifier.fillMaxSize()){

            // Animate visibility of the main view
            AnimatedVisibility(
                visible = !viewState.showGeneration,
                enter = fadeIn(),
                exit = fadeOut()
            ){

                // Column to hold toolbar and main content
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    // Box for toolbar with fixed height
                    Box(
                        modifier = Modifier
                            .height(56.dp)
                            .padding(start = 16.dp)
                            .fillMaxWidth()
                    ) {
                        // Closing from the main view goes to onCloseMainClick. Closing the
                        // generation view goes to onCloseGenerationClick, so the view model can
                        // handle the two cases differently.
                        Toolbar(
                            title = StringResources.mainTitle(),
                            onClose = { viewModel.onCloseMainClick() }
                        )
                    }
                    // Main AI image view
                    ImageAiMainScreenContent(viewState, viewModel)
                }
            }

            // Animate visibility of the generation view
            AnimatedVisibility(
                visible = viewState.showGeneration,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Extracting necessary data from the view state
                val input = viewState.input
                // The values are read from the state as it was when the generation view was
                // composed. The aspect ratio is passed as size.
                val aspectRatio = viewState.aspectRatio
                // artStyle can be null, in which case the generation screen gets a null
                // artStyleId.
                val artStyle = viewState.artStyle

                // Displaying the ImageAiGenerationScreen
                ImageAiGenerationScreen(
                    isPreview = false,
                    isFullScreen = false,
                    insertButtonText = insertButtonText,
                    input = input,
                    size = aspectRatio,
                    artStyleId = artStyle?.id,
                    editorFlow = editorFlow,
                    featureChannel = featureChannel,
                    baseChannel = baseChannel,
                    onClose = {
                        // Handle close button click
                        viewModel.onCloseGenerationClick()
                    }
                )
            }
        }
    }
    // Returned after the UI tree is declared. The instance is the one from getViewModel, not a new
    // one.
    return viewModel
}

/**
 * Unpacks the state into AiImageView's parameters. Because isSubmitEnabled comes from the same
 * state object, the button's enabled flag and the check inside onSubmit always agree here.
 */
@Composable
fun ImageAiMainScreenContent(
    viewState: ImageAiViewState,
    viewModel: ImageAiViewModel
) {
    // fillMaxSize gives AiImageView's Column the bounded height that its weighted spacer needs to
    // place the button at the bottom.
    AiImageView(
        viewState = viewState,
        viewModel = viewModel,
        modifier = Modifier.fillMaxSize(),
        input = viewState.input,
        symbolLimit = viewState.symbolLimit,
        aspectRatio = viewState.aspectRatio,
        artStyle = viewState.artStyle,
        isSubmitEnabled = viewState.isSubmitEnabled
    )
}
