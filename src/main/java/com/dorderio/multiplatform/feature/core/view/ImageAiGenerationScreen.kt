/*
 * Shows one image generation: a toolbar, a box shaped to the chosen aspect ratio, and a row of
 * report, regenerate/retry and insert buttons. The box holds a spinner, an error message or the
 * loaded image. The screen gets its ImageAiGenerationViewModel under a fixed key and starts a
 * generation whenever the input, size or style changes, except in preview. It draws from the view
 * model's state flow, and every button goes back to the view model, which talks to the channels.
 */
package com.dorderio.multiplatform.feature.core.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.FeatureChannel
import com.dorderio.multiplatform.feature.core.comp.Toolbar
import com.dorderio.multiplatform.feature.core.component.CustomRoundedButton
import com.dorderio.multiplatform.feature.core.component.ReportResultComponent
import com.dorderio.multiplatform.feature.core.model.AspectRatio
import com.dorderio.multiplatform.feature.imageAi.vm.ImageAiGenerationViewModel
import dev.icerock.moko.mvvm.compose.getViewModel
import dev.icerock.moko.mvvm.compose.viewModelFactory
import dorderio.multiplatform.generated.resources.CommonMainString0
import org.jetbrains.compose.resources.stringResource

/**
 * The generated image for [input] at [size] in [artStyleId]: generated when shown (not in a preview), with
 * regenerate, report and insert ([insertButtonText], the app's "Insert" when null).
 */
@Composable
fun ImageAiGenerationScreen(
    isPreview: Boolean,
    isFullScreen: Boolean,
    insertButtonText: String?,
    input: String,
    size: AspectRatio,
    artStyleId: String?,
    editorFlow: Boolean,
    featureChannel: FeatureChannel,
    baseChannel: BaseChannel,
    onClose: () -> Unit
) {
    // The key is fixed, so every use of this screen in the same view model store shares one
    // instance. The factory, and with it the channels it captures, runs only when that instance is
    // first created.
    val viewModel = getViewModel(key = "imageai-generation-screen",
        factory = viewModelFactory { ImageAiGenerationViewModel(featureChannel, baseChannel) })
    val state by viewModel.state.collectAsState()
    // The effect is keyed on the three generation inputs, so recomposition alone does not
    // regenerate. A change in any of them restarts the effect, and generate cancels the earlier
    // request.
    LaunchedEffect(input, size, artStyleId) {
        if (!isPreview) viewModel.generate(input, size.size, artStyleId)
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = if (isFullScreen) 0.dp else 16.dp)) {
        Box(modifier = Modifier.height(56.dp).fillMaxWidth()) {
            Toolbar(title = CommonMainString0.result, onClose = onClose)
        }
        // The box takes the ratio's shape: 1280x720 gives 1.78 of width per unit of height.
        // weight(1f, fill = false) caps it at the height left over, so the buttons below stay on
        // screen.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(size.width.toFloat() / size.height).weight(1f, fill = false),
            contentAlignment = Alignment.Center
        ) {
            // Loading is checked before the error, and the image is shown only when neither
            // applies. Before any result the url is null, so AsyncImage has nothing to load.
            when {
                state.loading -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Text(stringResource(CommonMainString0.creating), modifier = Modifier.padding(top = 12.dp))
                }
                // state is a delegated property and can't be smart-cast, so !! is used; this
                // branch is reached only after the null check.
                state.error != null -> Text(stringResource(state.error!!), color = MaterialTheme.colorScheme.error)
                else -> AsyncImage(model = state.url, contentDescription = input, modifier = Modifier.fillMaxSize())
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The report control appears only once an image exists. Its dropdown's open state
            // lives in the view model.
            if (state.url != null) ReportResultComponent(viewModel, state.dropDownExpanded)
            // Regenerate reruns generate with the same arguments. The button is disabled while
            // loading, and generate cancels any running request anyway.
            CustomRoundedButton(
                modifier = Modifier.weight(1f),
                text = stringResource(if (state.error != null) CommonMainString0.retry else CommonMainString0.regenerate),
                enabled = !state.loading,
                onClick = { viewModel.generate(input, size.size, artStyleId) }
            )
            // Insert is enabled only when a url exists, and onInsertClick passes that url to the
            // feature channel.
            CustomRoundedButton(
                modifier = Modifier.weight(1f),
                text = insertButtonText ?: stringResource(CommonMainString0.insert),
                enabled = state.url != null,
                onClick = viewModel::onInsertClick
            )
        }
    }
}
