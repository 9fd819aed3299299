/*
 * Builds the logo step of the flow as Compose UI. LogoAiMainScreen gets a keyed LogoAiViewModel,
 * collects its state and hands both to LogoAiMainScreenContent. That screen picks between an
 * upload box and an AI generation form from automationFlow and isCustomStyle. Text edits, toggles,
 * style picks and submits go back into the view model, whose new state recomposes the screen. Logo
 * uploads and colour picking go out through FeatureChannel for the caller to handle.
 */
@file:JvmName("LogoAiMainScreenViews")

package com.dorderio.multiplatform.feature.logoAi.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.dorderio.multiplatform.feature.core.BaseChannel
import com.dorderio.multiplatform.feature.core.component.CustomRoundedButton
import com.dorderio.multiplatform.feature.core.component.CustomSwitchButton
import com.dorderio.multiplatform.feature.core.component.InputFieldWithTitle
import com.dorderio.multiplatform.feature.core.component.StylePicker
import com.dorderio.multiplatform.feature.core.defaultClickable
import com.dorderio.multiplatform.feature.core.theme.ColorScheme
import com.dorderio.multiplatform.feature.core.theme.DorderioTheme
import com.dorderio.multiplatform.feature.core.theme.toLong
import dorderio.multiplatform.generated.resources.Res.Drawables
import dorderio.multiplatform.generated.resources.Res.StringResources
import dorderio.multiplatform.generated.resources.add
import dorderio.multiplatform.generated.resources.ai_logo_headline
import dorderio.multiplatform.generated.resources.ai_logo_placeholder
import dorderio.multiplatform.generated.resources.ai_logo_title
import dorderio.multiplatform.generated.resources.brand_placeholder
import dorderio.multiplatform.generated.resources.brand_title
import dorderio.multiplatform.generated.resources.custom_subtitle
import dorderio.multiplatform.generated.resources.custom_title
import dorderio.multiplatform.generated.resources.icon_spark_small
import dorderio.multiplatform.generated.resources.prompt_placeholder
import dorderio.multiplatform.generated.resources.prompt_title
import dorderio.multiplatform.generated.resources.sad_emoji
import dorderio.multiplatform.generated.resources.submit_button_text
import dorderio.multiplatform.generated.resources.upload_description
import dorderio.multiplatform.generated.resources.upload_title
import dev.icerock.moko.mvvm.compose.getViewModel
import dev.icerock.moko.mvvm.compose.viewModelFactory
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import com.dorderio.multiplatform.feature.core.FeatureChannel
import com.dorderio.multiplatform.feature.core.model.StyleOptions
import com.dorderio.multiplatform.feature.logoAi.vm.LogoAiViewModel
import com.dorderio.multiplatform.feature.logoAi.vm.LogoAiViewState

/**
 * Entry composable that wires the view model to the themed content and returns the same view
 * model, so the caller can reach it outside composition. industry is used only when automationFlow
 * is true. insertButtonText is accepted but not read in this body.
 */
@Composable
fun LogoAiMainScreen(
    automationFlow: Boolean,
    colorScheme: ColorScheme,
    featureChannel: FeatureChannel,
    baseChannel: BaseChannel,
    industry: String,
    insertButtonText: String?
): LogoAiViewModel {
    // The fixed key ties the instance to this screen across recompositions. The factory lambda
    // builds the view model from the two channels it is given.
    val viewModel = getViewModel(
        key = "logoai-main-screen",
        factory = viewModelFactory { LogoAiViewModel(featureChannel, baseChannel) }
    )
    // Each new value emitted by state triggers a recomposition that passes the fresh
    // LogoAiViewState down.
    val viewState by viewModel.state.collectAsState()

    if (automationFlow) {
        // This runs in the composable body, so it repeats on every recomposition while
        // automationFlow is true and resets the industry to the parameter each time. In this mode
        // the industry input field is hidden, so this call is the only industry source.
        viewModel.setIndustry(industry)
    }

    DorderioTheme(colorScheme) {
        // The surface fills the screen so the column below can measure the full height that the
        // weighted spacer relies on.
        Surface(modifier = Modifier.fillMaxSize()) {
            LogoAiMainScreenContent(
                viewState = viewState,
                viewModel = viewModel,
                automationFlow = automationFlow,
                featureChannel = featureChannel
            )
        }
    }

    return viewModel
}

/**
 * Lays out the mode switch, when automationFlow is true, above either the upload view or the AI
 * form in one column. The column has 12 dp vertical padding.
 */
@Composable
fun LogoAiMainScreenContent(
    automationFlow: Boolean,
    viewState: LogoAiViewState,
    viewModel: LogoAiViewModel,
    featureChannel: FeatureChannel
) {
    val paddingValue = 12.dp

    Column(
        modifier = Modifier.fillMaxSize().padding(vertical = paddingValue),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Modo Automation como Switch
        if (automationFlow) {
            // The switch is inverted relative to the state. Checked means AI generation, not
            // custom style. Turning it on passes true, which sends onCustomStyleChanged(false), so
            // isCustomStyle becomes false and the AI form shows.
            CustomSwitchButton(
                modifier = Modifier.padding(16.dp),
                title = stringResource(StringResources.custom_title),
                icon = Drawables.icon_spark_small,
                subtitle = stringResource(StringResources.custom_subtitle),
                checked = !viewState.isCustomStyle,
                onCheckedChange = {
                    viewModel.onCustomStyleChanged(!(it))
                },
                activeColor = MaterialTheme.colorScheme.secondary,
                inactiveColor = MaterialTheme.colorScheme.onSecondary
            )
        }

        // Mostrar la vista según el modo seleccionado
        if (viewState.isCustomStyle && automationFlow) {
            // The upload view needs both isCustomStyle and automationFlow. Outside automation,
            // isCustomStyle is ignored and the AI form is always shown.
            UploadLogoView(viewState = viewState, featureChannel = featureChannel)
        } else {
            // Modifier.weight is only available inside this ColumnScope, so it is built here and
            // passed down. AiLogoView emits its children straight into this column, and its Spacer
            // uses this modifier to take the leftover height.
            AiLogoView(
                automationFlow = automationFlow,
                viewState = viewState,
                viewModel = viewModel,
                featureChannel = featureChannel,
                weightModifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Shows a 170 dp square with a rounded outline, plus a title and a description. The square holds
 * an add button when no logo is known, and the logo image otherwise. Both paths call
 * onUploadLogoClicked, so tapping an existing image also starts a new upload.
 */
@Composable
fun UploadLogoView(
    viewState: LogoAiViewState,
    featureChannel: FeatureChannel
) {
    Column(
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Título de la sección
        Text(
            text = stringResource(StringResources.upload_title),
            modifier = Modifier.padding(15.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )

        // Área para subir logo
        Box(
            modifier = Modifier
                .size(170.dp)
                .then(
                    Modifier.border(
                        1.dp,
                        MaterialTheme.colorScheme.outline,
                        RoundedCornerShape(10.dp)
                    )
                )
        ) {
            // The add button appears only when both URLs are null. When both are set, the image
            // model uses logoUrl and falls back to localLogoUrl only when logoUrl is null.
            if (viewState.logoUrl == null && viewState.localLogoUrl == null) {
                // Botón para agregar logo si no hay imagen
                Button(
                    onClick = { featureChannel.onUploadLogoClicked() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The transparent button container leaves just this outline-tinted icon
                    // visible inside the bordered box.
                    Icon(
                        painter = painterResource(Drawables.add),
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.outline
                    )
                }
            } else {
                // Mostrar imagen si está disponible
                SubcomposeAsyncImage(
                    model = viewState.logoUrl ?: viewState.localLogoUrl,
                    loading = { CircularProgressIndicator() },
                    error = {
                        Icon(
                            painter = painterResource(Drawables.sad_emoji),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            tint = Color.Gray
                        )
                    },
                    contentDescription = null,
                    alignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxSize()
                        .defaultClickable(onClick = { featureChannel.onUploadLogoClicked() })
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(10.dp))
                )
            }
        }

        // Descripción adicional
        Text(
            text = stringResource(StringResources.upload_description),
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Emits its fields directly into the caller's column, with no container of its own. The industry
 * field appears only outside automation, and the submit button likewise. The prompt can also be
 * submitted from the keyboard's Done action when canSubmit is true.
 */
@Composable
fun AiLogoView(
    automationFlow: Boolean,
    viewState: LogoAiViewState,
    viewModel: LogoAiViewModel,
    featureChannel: FeatureChannel,
    weightModifier: Modifier
) {
    // This 8 dp value is shared by the switch's bottom padding and the colour row's vertical
    // padding.
    val interest = 8.dp

    // Campo de industria si no está en modo Automation
    if (!automationFlow) {
        // The field shows firstInput but writes through setIndustry. The displayed text therefore
        // changes only as the view model copies that value into firstInput.
        InputFieldWithTitle(
            value = viewState.firstInput,
            height = 50.dp,
            title = StringResources.ai_logo_title,
            placeholder = StringResources.ai_logo_placeholder,
            onValueChange = { viewModel.setIndustry(it) },
            imeAction = ImeAction.Next,
            singleLine = true,
            showTitle = true
        )
    }

    // Sección para marca
    Box(modifier = Modifier.padding(bottom = 16.dp)) {
        // The Box lets the auto-logo switch overlap this field. The Box takes its size from the
        // field, so BottomEnd alignment places the switch against the field's lower right area.
        InputFieldWithTitle(
            value = viewState.brandName,
            height = 50.dp,
            title = StringResources.brand_title,
            placeholder = StringResources.brand_placeholder,
            onValueChange = { viewModel.onBrandNameChanged(it) },
            imeAction = ImeAction.Next,
            singleLine = true,
            showTitle = true
        )

        // Switch para habilitar logo
        if (viewState.brandName.isNotEmpty()) {
            // The switch appears only after a non-empty brand name is typed. Clearing the name
            // removes the switch but does not change isAutoLogo.
            Switch(
                checked = viewState.isAutoLogo,
                onCheckedChange = { viewModel.onAutoLogoToggled(it) },
                modifier = Modifier
                    .padding(end = 25.dp, bottom = interest)
                    .align(Alignment.BottomEnd),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.secondary,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = Color.LightGray
                )
            )
        }
    }

    // Selección de color
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = interest)
            .fillMaxWidth()
            .defaultClickable(onClick = { featureChannel.onColorClicked(viewState.accentColor?.toLong()) }),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The headline and the colour swatch share a row whose whole area is clickable.
        Text(
            stringResource(StringResources.ai_logo_headline),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        // Tapping anywhere on the row calls onColorClicked with the current accent colour
        // converted by toLong, or null when no accent colour is set. The chosen colour comes back
        // only through viewState.accentColor, which ColorOption displays.
        ColorOption(
            accentColor = viewState.accentColor,
            hasInitialPressed = false
        )
    }

    // Selección de estilo
    StylePicker(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        items = StyleOptions.options,
        selected = viewState.selectedStyle,
        onSelected = { viewModel.onStyleSelected(it) }
    )

    // Campo de prompt
    InputFieldWithTitle(
        value = viewState.prompt,
        height = 120.dp,
        title = StringResources.prompt_title,
        placeholder = StringResources.prompt_placeholder,
        onValueChange = { viewModel.onPromptChanged(it) },
        singleLine = false,
        maxLength = viewState.promptMaxLength,
        imeAction = ImeAction.Done,
        onDone = {
            if (viewState.canSubmit) {
                // canSubmit is checked here because the keyboard action ignores the button's
                // enabled flag. In automation flow there is no submit button, so this Done action
                // is the only submit path this view offers.
                viewModel.submit()
            }
        },
        showTitle = automationFlow
    )

    // Botón de envío solo si no estamos en modo automation
    if (!automationFlow) {
        // Inside the parent column, the weighted spacer absorbs the remaining height so the submit
        // button sits at the bottom. It only affects layout when content is shorter than the
        // screen.
        Spacer(modifier = weightModifier)

        // Botón de envío
        CustomRoundedButton(
            text = stringResource(StringResources.submit_button_text),
            enabled = viewState.canSubmit,
            onClick = { viewModel.submit() },
            modifier = Modifier.padding(top = 16.dp).padding(horizontal = 16.dp).fillMaxWidth(),
            textStyle = viewModel.buttonTextStyle,
            backgroundColor = Color.Unspecified
        )
    }
}
