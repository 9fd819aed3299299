/*
 * Builds the screen for making a custom stamp: a top bar with a back action, a live image preview
 * of the stamp, a single-line title field, a lazily built list of options and an accept button.
 * The editing state lives in saveable state holders created at the top of the composable. The
 * preview, the text field, the options list and the button all share these holders, so a write
 * through any of them recomposes the rest. The preview bitmap is rebuilt on each recomposition
 * from the current subtitle and stamp item. A preview function renders the screen with a
 * predefined stamp.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

private const val COLOR_PICKER_MARGIN_DP = 16

const val NUM_COLUMNS = 5

const val PADDING_HORIZONTAL = 10

/** Spacing between the items in the colour picker. */
private val COLOR_PICKER_ITEM_SPACING = 4.dp

/** Max length of the custom stamp title. */
private const val MAX_TITLE_LENGTH = 40

@Composable
fun CustomStampCreatorComposable(
    title: String,
    stampPickerItem: StampPickerItem?,
    onBackClick: () -> Unit,
    onStampAccepted: (StampPickerItem?) -> Unit,
    styling: StampPickerStyling,
    modifier: Modifier,
) {
    // The context is needed in three places: the padding values, the subtitle date text and the
    // stamp drawable.
    val context = LocalContext.current
    // Rebuilt on every recomposition from the current context and density, so its paddings follow
    // density changes.
    val values = StampPickerValues(
        context = context,
        density = LocalDensity.current,
    )

    // Seeded from the parameter only once. It survives recomposition and configuration changes, so
    // a later, different stampPickerItem argument does not reset it.
    val stampState: MutableState<StampPickerItem?> = rememberSaveable { mutableStateOf(stampPickerItem) }
    val stampValue = rememberSaveable { mutableStateOf(initialCustomText()) }
    val dateState = rememberSaveable { mutableStateOf(initialIsDateChecked()) }
    val timeState = rememberSaveable { mutableStateOf(initialIsTimeChecked()) }
    // The subtitle is computed once from the initial date and time flags. Toggling those flags
    // later does not update it here unless the options list writes a new value.
    val subtitleState = rememberSaveable { mutableStateOf(StampPickerHelper.getDate(context, dateState.value, timeState.value)) }
    val colorState = rememberSaveable { mutableIntStateOf(StampPickerHelper.initialCustomColor()) }
    val density = LocalDensity.current

    // Plain remember rather than rememberSaveable, because the width is re-measured after each
    // layout. It reads 0 until the first layout pass reports a size in pixels.
    val componentWidth = remember { mutableIntStateOf(0) }

    // The callback is wrapped in remember so the modifier keeps the same lambda instance across
    // recompositions.
    Scaffold(
        // Tracks the width of the whole composable.
        modifier = modifier.onGloballyPositioned(
            remember {
                { coordinates: LayoutCoordinates ->
                    componentWidth.intValue = coordinates.size.width
                }
            },
        ),
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = null,
                        )
                    }
                },
                backgroundColor = Color(styling.primaryColor),
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            Column {
                // The drawable is rebuilt whenever this Column recomposes, for example after the
                // subtitle or the stamp state changes.
                val stampDrawable = StampPickerHelper.createStampDrawable(context, subtitleState.value, stampState.value)
                val stampBitmap = stampDrawable?.toBitmap()
                val stampImageBitmap = stampBitmap?.asImageBitmap()

                // When no drawable can be made, the preview image, the title field and the divider
                // are all left out, but the options list below still renders.
                if (stampImageBitmap != null) {
                    Image(
                        bitmap = stampImageBitmap,
                        contentDescription = stampPickerItem?.title,
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(values.verticalPadding),
                    )

                    BasicTextField(
                        value = stampValue.value,
                        onValueChange = { inputText: String ->
                            stampValue.value = inputText.take(MAX_TITLE_LENGTH)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = values.horizontalPadding,
                                top = values.verticalPadding,
                                end = values.horizontalPadding,
                                bottom = 0.dp,
                            ),
                        textStyle = TextStyle(color = Color(styling.textColor)),
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done,
                        ),
                        singleLine = true,
                    )

                    Divider(
                        modifier = Modifier.padding(
                            start = values.horizontalPadding,
                            top = values.verticalPadding,
                            end = values.horizontalPadding,
                            bottom = 0.dp,
                        ),
                    )
                }

                // Each state holder is handed down as-is, so writes made inside the list recompose
                // this composable and refresh the preview above.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    lazyColumnContent(
                        values,
                        density,
                        componentWidth,
                        context,
                        stampPickerItem,
                        colorState,
                        stampValue,
                        subtitleState,
                        stampState,
                        styling,
                        dateState,
                        timeState,
                    )
                }
            }

            // The accept button animates in only while the title text is non-empty. Clearing the
            // field hides it again.
            AnimatedVisibility(
                visible = stampValue.value.isNotEmpty(),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = values.fabPadding, bottom = values.fabPadding)
                    .debugTestTag("fab_accept_custom_stamp"),

            ) {
                // The button is given stampState rather than the typed text, so accepting reports
                // whatever stamp item the state holds at that moment.
                fabContent(styling, onStampAccepted, stampState)
            }
        }
    }
}

@Preview
@Composable
fun CustomStampCreatorComposablePreview() {
    // Fixed styling values used only to render this preview.
    val stampPickerStyling = StampPickerStyling(98, 0, 5049, 7199, 6425)
    // The preview is seeded with a predefined stamp so the image, text field and divider all
    // appear.
    val item = StampPickerItem.fromPredefinedType(LocalContext.current, PredefinedStampType.APPROVED).build()
    CustomStampCreatorComposable(
        "Create Stamp",
        item,
        onBackClick = { },
        onStampAccepted = { },
        styling = stampPickerStyling,
        modifier = Modifier.fillMaxSize(),
    )
}
