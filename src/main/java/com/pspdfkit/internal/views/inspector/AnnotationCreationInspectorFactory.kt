/*
 * Builds the ordered list of property inspector views shown while an annotation is being created
 * with a given tool and tool variant, and wires each view's listener so a picked value is written
 * both to the per-tool annotation preferences and to the annotation creation controller.
 * getInspectorViews drives the flow: it asks the annotation configuration which properties are
 * supported for the tool and variant, calls one private create helper per property, and appends
 * each non-null result in a fixed order. Each create helper returns null when its property is
 * unsupported; otherwise it fetches the matching configuration class and passes it to the
 * configuration-based overload of the same name. The value each picker starts with is read from
 * the controller when the list is built. hasInspectorViews only checks whether any
 * inspector-relevant property is supported, without building views.
 */
package com.pspdfkit.internal.views.inspector

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.R
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isMeasurementTool
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.InspectorViewSpacer
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.EraserPreviewInspectorView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.RedactionAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Generates insepctor views for the given annotation creation configuration regarding enabled properties.
 * Binds changes in the inspector to the annotation creation controller and preferences.
 */
@StabilityInferred(parameters = 0)
class AnnotationCreationInspectorFactory(override val controller: AnnotationCreationController) : AnnotationInspectorFactoryBase(controller) {

    /**
     * Checks if the given annotation has an inspector based on the annotation tool.
     *
     * @param annotationTool The annotation tool to check.
     * @return True if the annotation has an inspector, false otherwise.
     */
    private fun hasInspector(annotationTool: AnnotationTool): Boolean =
        // Not creatable annotations.
        annotationTool !== AnnotationTool.SIGNATURE && annotationTool !== AnnotationTool.NOTE

    /**
     * Callback executed when a foreground color is picked.
     *
     * @param annotationTool The annotation tool associated with the picked color.
     * @param annotationToolVariant The variant of the annotation tool.
     * @param value The selected color value.
     */
    private fun onForegroundColorPicked(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, @ColorInt value: Int) {
        // Shared by the plain and the detailed foreground color pickers, so both persist the color
        // per tool and variant and push it to the controller in the same way.
        annotationPreferences.setColor(annotationTool, annotationToolVariant, value)
        // Setting the controller's color is what makes the change apply to the annotation being
        // created; the preference write only affects later sessions with this tool.
        controller.color = value
    }

    /**
     * Returns the views in display order: measurement spacer, preview, scale, divider, font,
     * overlay text, repeat overlay text, color, outline, fill, thickness, text size, border style,
     * line ends, and alpha last. A view is skipped whenever its property is unsupported. Signature
     * and note tools always yield an empty list.
     */
    fun getInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): List<PropertyInspectorView> {
        // If the given annotation does not support showing an inspector in any configuration.
        if (!hasInspector(annotationTool)) {
            // An empty list, not null, is the result for tools that never get an inspector, so
            // callers can iterate without a check.
            return emptyList()
        }

        // Accumulates views in insertion order; the detailed color picker step further down may
        // clear it and replace its contents.
        val inspectors = mutableListOf<PropertyInspectorView>()

        // Each create helper returns null for an unsupported property, so this keeps the call
        // sites free of repeated null checks.
        fun addToInspectorsIfNotNull(annotationInspectorView: PropertyInspectorView?) {
            annotationInspectorView?.let { inspectors.add(it) }
        }

        // Measurement tools get a leading spacer here and a divider after the scale picker,
        // visually grouping the measurement-specific settings at the top.
        if (annotationTool.isMeasurementTool) {
            inspectors.add(InspectorViewSpacer(context))
        }

        // Show a preview if supported.
        val previewConfiguration = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationPreviewConfiguration::class.java)
        // The annotation type is only consumed by the shape preview below, which needs it to draw
        // the right shape.
        val annotationType = annotationTool.toAnnotationType()
        // A missing preview configuration is treated the same as a disabled preview, so no preview
        // view is added.
        if (previewConfiguration != null && previewConfiguration.isPreviewEnabled) {
            // Tools not listed here (for example, highlight or stamp tools) get no preview even
            // when previews are enabled.
            when (annotationTool) {
                AnnotationTool.INK, AnnotationTool.MAGIC_INK -> inspectors.add(InkAnnotationPreviewInspectorView(context, controller))
                AnnotationTool.FREETEXT -> inspectors.add(FreeTextAnnotationPreviewInspectorView(context, controller))
                // The eraser preview depends on the thickness configuration; if that configuration
                // is absent, no eraser preview is added, even with the preview enabled.
                AnnotationTool.ERASER -> {
                    annotationConfiguration
                        .get(annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java)
                        ?.let { annotationThicknessConfiguration ->
                            inspectors.add(EraserPreviewInspectorView(context, controller, annotationThicknessConfiguration))
                        }
                }
                // All five shape tools share one preview class, distinguished by the annotation
                // type computed above.
                AnnotationTool.LINE, AnnotationTool.CIRCLE, AnnotationTool.SQUARE, AnnotationTool.POLYGON, AnnotationTool.POLYLINE ->
                    inspectors.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                AnnotationTool.REDACTION -> inspectors.add(RedactionAnnotationPreviewInspectorView(context, controller))
                else -> {}
            }
        }

        // The scale picker starts at the globally selected measurement configuration rather than a
        // per-tool preference.
        if (annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.SCALE)) {
            // When the picker reports a null selection, the controller falls back to the default
            // measurement configuration, so its value never becomes null.
            addToInspectorsIfNotNull(
                createScaleSelectionPicker(TheSelectedMeasurementValueConfiguration.getSelected()) { scaleSelectionValue: MeasurementValueConfiguration? ->
                    controller.measurementValueConfiguration =
                        scaleSelectionValue ?: MeasurementValueConfiguration.defaultConfiguration()
                },
            )
        }

        // Add divider if we are showing the measurement properties
        if (annotationTool.isMeasurementTool) {
            // Added regardless of whether the scale picker was created, so a measurement tool
            // without scale support still shows a spacer and a divider.
            inspectors.add(InspectorViewDivider(context))
        }

        // Font.
        addToInspectorsIfNotNull(
            createFontPicker(annotationTool, annotationToolVariant, controller.font, FontPickerInspectorView.FontPickerListener { font: Font ->
                annotationPreferences.setFont(annotationTool, annotationToolVariant, font)
                // The font preference is stored before the controller is updated; the same
                // preference-then-controller order is used by every listener in this method.
                controller.font = font
            }),
        )

        // Overlay text:
        addToInspectorsIfNotNull(
            createOverlayTextPicker(
                annotationTool,
                annotationToolVariant,
                controller.overlayText,
            ) { _: TextInputInspectorView, value: String ->
                annotationPreferences.setOverlayText(annotationTool, annotationToolVariant, value)
                // Overlay text is saved as typed; no trimming or empty-string handling happens
                // here.
                controller.overlayText = value
            },
        )

        // Repeat Overlay Text:
        addToInspectorsIfNotNull(
            createRepeatOverlayTextPicker(
                annotationTool,
                annotationToolVariant,
                controller.repeatOverlayText,
            ) { _: TogglePickerInspectorView, value: Boolean ->
                annotationPreferences.setRepeatOverlayText(annotationTool, annotationToolVariant, value)
                // The toggle state is forwarded unchanged to both the preferences and the
                // controller.
                controller.repeatOverlayText = value
            },
        )

        // Color:
        val colorViewAdded = createForegroundColorPicker(
            annotationTool,
            annotationToolVariant,
            controller.color,
        ) { _: PropertyInspectorView, value: Int -> onForegroundColorPicked(annotationTool, annotationToolVariant, value) }
            ?.apply {
                // Added inline instead of through the helper, so the non-null result can also be
                // recorded in colorViewAdded for the detailed-picker check below.
                inspectors.add(this)
            } != null

        // Outline Color:
        addToInspectorsIfNotNull(
            createOutlineColorPicker(
                annotationTool,
                annotationToolVariant,
                controller.outlineColor,
            ) { _: PropertyInspectorView, value: Int ->
                annotationPreferences.setOutlineColor(annotationTool, annotationToolVariant, value)
                // Outline color has its own preference and controller field, separate from the
                // foreground color.
                controller.outlineColor = value
            },
        )

        // Fill Color:
        addToInspectorsIfNotNull(
            createFillColorPicker(
                annotationTool,
                annotationToolVariant,
                controller.fillColor,
            ) { _: PropertyInspectorView, value: Int ->
                annotationPreferences.setFillColor(annotationTool, annotationToolVariant, value)
                // Fill color is also written by the line end fill color picker below, so both
                // pickers edit the same stored value and controller field.
                controller.fillColor = value
            },
        )

        // Thickness:
        addToInspectorsIfNotNull(
            createThicknessPicker(
                annotationTool,
                annotationToolVariant,
                controller.thickness,
            ) { _: SliderPickerInspectorView, value: Int ->
                val thickness = value.toFloat()
                // The slider reports whole numbers, so the thickness is always saved as an
                // integral float; for example, slider value 4 stores 4.0f.
                annotationPreferences.setThickness(annotationTool, annotationToolVariant, thickness)
                // The controller receives the same converted float, keeping it consistent with the
                // stored preference.
                controller.thickness = thickness
            },
        )

        // Text size:
        addToInspectorsIfNotNull(
            createTextSizePicker(
                annotationTool,
                annotationToolVariant,
                controller.textSize,
            ) { _: SliderPickerInspectorView, value: Int ->
                val textSize = value.toFloat()
                // As with thickness, slider value 12 becomes 12.0f for both the preference and the
                // controller.
                annotationPreferences.setTextSize(annotationTool, annotationToolVariant, textSize)
                // Updating the controller's text size affects the annotation being created right
                // away.
                controller.textSize = textSize
            },
        )

        // Border style:
        addToInspectorsIfNotNull(
            createBorderStylePicker(
                annotationTool,
                annotationToolVariant,
                controller.borderStylePreset,
            ) { _: BorderStylePickerInspectorView, value: BorderStylePreset ->
                annotationPreferences.setBorderStylePreset(annotationTool, annotationToolVariant, value)
                // The chosen preset replaces the controller's border style as a whole; no
                // field-by-field merging happens here.
                controller.borderStylePreset = value
            },
        )

        // Line end picker:
        when (annotationTool) {
            // Arrow has only one picker, titled as a line end but writing the first line end
            // through the flipped flag; for example, isLineStart false and flip true selects the
            // first-position branch in createLineEndPicker.
            AnnotationTool.ARROW -> {
                // Show a single line end picker that controls the first line end.
                addToInspectorsIfNotNull(
                    createLineEndPicker(
                        annotationTool,
                        annotationToolVariant,
                        controller.lineEnds.first,
                        false,
                        true,
                    ),
                )
            }
            // These tools get separate start and end pickers, each created only when line ends are
            // supported; the fill color picker is governed separately by LINE_ENDS_FILL_COLOR.
            AnnotationTool.LINE, AnnotationTool.POLYLINE, AnnotationTool.MEASUREMENT_DISTANCE, AnnotationTool.MEASUREMENT_PERIMETER -> {
                // Show a line start picker in the inspector for the given annotation tool.
                addToInspectorsIfNotNull(
                    createLineEndPicker(
                        annotationTool,
                        annotationToolVariant,
                        controller.lineEnds.first,
                        true,
                        false,
                    ),
                )

                // Show a line end picker in the inspector for the given annotation tool.
                addToInspectorsIfNotNull(
                    createLineEndPicker(
                        annotationTool,
                        annotationToolVariant,
                        controller.lineEnds.second,
                        false,
                        false,
                    ),
                )

                // Show a line end fill color picker in the inspector for the given annotation tool.
                addToInspectorsIfNotNull(
                    createLineEndFillColorPicker(
                        annotationTool,
                        annotationToolVariant,
                        controller.fillColor,
                    ) { _: PropertyInspectorView, value: Int ->
                        annotationPreferences.setFillColor(annotationTool, annotationToolVariant, value)
                        // Shares the fill color preference and controller field with the general
                        // fill color picker above.
                        controller.fillColor = value
                    },
                )
            }
            else -> {}
        }

        // Show detailed color picker if the color picker is the only view in the inspector.
        if (colorViewAdded && inspectors.size == 1) {
            // Runs only when the plain color picker is the sole view so far. For example, a tool
            // with just COLOR supported and no preview gives a list of size 1, which triggers the
            // swap; a measurement tool never reaches this because of its spacer and divider. Alpha
            // is added afterwards, so it can still follow the detailed picker.
            createDetailedForegroundColorPicker(annotationTool, annotationToolVariant, controller.color) { _: PropertyInspectorView, value: Int ->
                onForegroundColorPicked(annotationTool, annotationToolVariant, value)
            }
                ?.apply {
                    // Clearing removes the plain color picker, so the list never shows both color
                    // pickers; if the detailed picker cannot be created, the plain one stays.
                    inspectors.clear()
                    // The detailed picker uses the same callback as the plain one, so picks behave
                    // identically.
                    inspectors.add(this)
                }
        }

        // Lastly show alpha picker.
        addToInspectorsIfNotNull(
            createAlphaPicker(
                annotationTool,
                annotationToolVariant,
                controller.alpha,
            ) { _, value: Int ->
                // Convert the percentage to an alpha value.
                val alpha = value / 100f
                // The slider works in percent, so 50 is stored as alpha 0.5f and 100 as 1.0f.
                annotationPreferences.setAlpha(annotationTool, annotationToolVariant, alpha)
                // The controller receives the fraction, not the percentage.
                controller.alpha = alpha
            },
        )

        // The caller receives the mutable list itself, typed as a read-only List.
        return inspectors
    }

    /**
     * Returns true as soon as one enum property is both shown by the inspector and supported for
     * this tool and variant. No views are built, so previews and layout-only spacers and dividers
     * play no part here.
     */
    fun hasInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): Boolean {
        // If the given annotation does not support showing an inspector in any configuration.
        if (!hasInspector(annotationTool)) {
            // Keeps this check consistent with getInspectorViews, which returns an empty list for
            // the same tools.
            return false
        }

        // Check if at least one property is enabled for the annotation.
        return AnnotationProperty.values().any { property ->
            PresentationUtils.isSupportedByAnnotationInspector(property) &&
                annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, property)
        }
    }

    /**
     * Generates an [SliderPickerInspectorView] used to select the alpha value of an annotation.
     */
    private fun createAlphaPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @FloatRange(from = 0.0, to = 1.0) defaultAlpha: Float,
        listener: SliderPickerInspectorView.SliderPickerListener,
    ): PropertyInspectorView? {
        // Alpha support is checked for the exact tool and variant pair, so two variants of one
        // tool can differ.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.ANNOTATION_ALPHA)) {
            // Null tells getInspectorViews to skip this picker.
            return null
        }

        // Fetched only after the support check; this result may still be null, and it is passed on
        // as is.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationAlphaConfiguration::class.java)
        // Resolves to the configuration-based overload, which takes the alpha as a 0 to 1
        // fraction.
        return createAlphaPicker(
            annotationConfig,
            defaultAlpha,
            listener,
        )
    }

    /**
     * Generates an [BorderStylePickerInspectorView] used to select the border style of an annotation.
     */
    private fun createBorderStylePicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        defaultBorderPreset: BorderStylePreset,
        listener: BorderStylePickerInspectorView.BorderStylePickerListener,
    ): PropertyInspectorView? {
        // Returning null here drops the border style picker from the list.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.BORDER_STYLE)) {
            // Null means the border style property is unsupported for this tool and variant.
            return null
        }

        // The border style configuration supplies the options the picker offers.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationBorderStyleConfiguration::class.java)
        // The controller's current preset is passed as the initially selected value.
        return createBorderStylePicker(
            annotationConfig,
            defaultBorderPreset,
            listener,
        )
    }

    /**
     * Generates an [ColorPickerInspectorView] used to select the foreground color of an annotation.
     */
    private fun createForegroundColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Both the plain and the detailed pickers depend on COLOR support, so the detailed swap in
        // getInspectorViews never happens without it.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            // Null here also leaves colorViewAdded false in getInspectorViews.
            return null
        }

        // Reads the same color configuration class as the detailed picker.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java)
        // Whether the tool also supports TEXT_SIZE is passed as an extra flag; it is the only
        // helper in this class that checks a second property.
        return createForegroundColorPicker(
            annotationConfig,
            defaultColor,
            annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE),
            listener,
        )
    }

    /**
     * Generates a detailed [ColorPickerInspectorView] used to select the foreground color of an annotation.
     */
    private fun createDetailedForegroundColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Same support check as the plain foreground picker, kept here so the helper is correct
        // when called alone.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            // Null keeps the plain picker in place in getInspectorViews.
            return null
        }
        // Uses the same configuration class as the plain color picker, so both show the same
        // settings.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java)
        // Delegates to the configuration-based detailed overload with the controller's current
        // color.
        return createDetailedForegroundColorPicker(
            annotationConfig,
            defaultColor,
            listener,
        )
    }

    /**
     * Builds the outline color picker, or returns null when OUTLINE_COLOR is unsupported for the
     * tool and variant.
     */
    private fun createOutlineColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Support is checked per tool and variant, as in every helper here.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OUTLINE_COLOR)) {
            // Null drops the outline color picker from the list.
            return null
        }

        // The outline color configuration class is requested, not the general color configuration.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOutlineColorConfiguration::class.java)
        // Delegates with the controller's current outline color as the starting value.
        return createOutlineColorPicker(
            annotationConfig,
            defaultColor,
            listener,
        )
    }

    /**
     * Builds the general fill color picker, or returns null when FILL_COLOR is unsupported.
     */
    private fun createFillColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Gated on FILL_COLOR, unlike the line end fill helper, which checks LINE_ENDS_FILL_COLOR.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FILL_COLOR)) {
            return null
        }

        // The same fill color configuration class is also read by the line end fill color helper.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java)
        // Delegates with the controller's fill color as the starting value.
        return createFillColorPicker(
            annotationConfig,
            defaultColor,
            listener,
        )
    }

    /**
     * Builds the line end fill color picker; it shares the fill color configuration but has its
     * own support flag.
     */
    private fun createLineEndFillColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt defaultColor: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // A tool can support line end fill without general fill, or the reverse, since each picker
        // is gated on its own property.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS_FILL_COLOR)) {
            return null
        }

        // Reuses the fill color configuration instead of a dedicated line end one.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java)
        // Delegates to the line end specific overload, which is a different picker from the
        // general fill one.
        return createLineEndFillColorPicker(
            annotationConfig,
            defaultColor,
            listener,
        )
    }

    /**
     * Builds the font picker when FONT is supported; the listener passed in stores the font and
     * updates the controller.
     */
    private fun createFontPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        defaultFont: Font,
        listener: FontPickerInspectorView.FontPickerListener,
    ): PropertyInspectorView? {
        // Returns null when FONT is unsupported, which removes the font row.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FONT)) {
            return null
        }

        // The font configuration decides which fonts the picker offers.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFontConfiguration::class.java)
        // The controller's current font is passed as the initial selection.
        return createFontPicker(
            annotationConfig,
            defaultFont,
            listener,
        )
    }

    /**
     * Builds the thickness slider when THICKNESS is supported; the starting thickness comes from
     * the controller.
     */
    private fun createThicknessPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @FloatRange(from = 1.0) defaultThickness: Float,
        listener: SliderPickerInspectorView.SliderPickerListener,
    ): PropertyInspectorView? {
        // Null when THICKNESS is unsupported for this tool and variant.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.THICKNESS)) {
            return null
        }

        // The same thickness configuration class also drives the eraser preview in
        // getInspectorViews.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java)
        // Delegates to the configuration-based slider overload.
        return createThicknessPicker(
            annotationConfig,
            defaultThickness,
            listener,
        )
    }

    /**
     * Builds the text size slider when TEXT_SIZE is supported for the tool and variant.
     */
    private fun createTextSizePicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @FloatRange(from = 1.0) defaultTextSize: Float,
        listener: SliderPickerInspectorView.SliderPickerListener,
    ): PropertyInspectorView? {
        // Null when TEXT_SIZE is unsupported, which drops the text size row.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE)) {
            return null
        }

        // The text size configuration supplies the slider's settings.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationTextSizeConfiguration::class.java)
        // Delegates with the controller's current text size.
        return createTextSizePicker(
            annotationConfig,
            defaultTextSize,
            listener,
        )
    }

    /**
     * Builds one line end type picker. isLineStart picks the title and is passed to the picker,
     * while isLineStart combined with flipValuePosition decides which end of the controller's pair
     * a pick replaces.
     */
    private fun createLineEndPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        defaultValue: LineEndType,
        isLineStart: Boolean,
        flipValuePosition: Boolean,
    ): PropertyInspectorView? {
        // One LINE_ENDS check covers start and end pickers alike, so both appear or neither does.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS)) {
            return null
        }

        // Both pickers of a pair read the same line ends configuration.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationLineEndsConfiguration::class.java)
        // The title follows isLineStart only, not the flip flag, which is why the arrow picker is
        // labelled as the end.
        val titleId =
            if (isLineStart) {
                // Title for the picker that edits the first end without flipping.
                R.string.pspdf__picker_line_start
            } else {
                // Title for the second-end picker and for the flipped arrow picker.
                R.string.pspdf__picker_line_end
            }

        // The listener always writes a complete pair, rereading the other end from the controller
        // at pick time so a concurrent change to that end is kept.
        return createLineEndPicker(
            annotationConfig,
            defaultValue,
            LocalizationUtils.getString(context, titleId),
            isLineStart,
        ) { _: LineEndTypePickerInspectorView, value: LineEndType ->
            // The picked value goes to the first line end, unless the position is flipped.
            if (isLineStart && !flipValuePosition || !isLineStart && flipValuePosition) {
                // First-end branch: taken for start=true, flip=false, and for start=false,
                // flip=true (the arrow case); the second end stays as it is now in the controller.
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, value, controller.lineEnds.second)
                // The controller is updated with the same pair that was just stored in the
                // preferences.
                controller.setLineEnds(value, controller.lineEnds.second)
            } else {
                // Second-end branch: taken for start=false, flip=false (line end pickers) and for
                // start=true, flip=true.
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, controller.lineEnds.first, value)
                // Keeps the controller's current first end and replaces only the second.
                controller.setLineEnds(controller.lineEnds.first, value)
            }
        }
    }

    /**
     * Builds the overlay text input when OVERLAY_TEXT is supported; the controller's current text
     * is shown initially.
     */
    private fun createOverlayTextPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        defaultOverlayText: String,
        listener: TextInputInspectorView.TextInputListener,
    ): PropertyInspectorView? {
        // Null when OVERLAY_TEXT is unsupported for this tool and variant.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OVERLAY_TEXT)) {
            return null
        }

        // The same overlay text configuration class also drives the repeat toggle below.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java)

        // Delegates to the configuration-based overload with the given listener.
        return createOverlayTextPicker(annotationConfig, defaultOverlayText, listener)
    }

    /**
     * Builds the repeat overlay text toggle; it is gated on REPEAT_OVERLAY_TEXT, separately from
     * the overlay text field.
     */
    private fun createRepeatOverlayTextPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        defaultRepeatState: Boolean,
        listener: TogglePickerInspectorView.TogglePickerListener,
    ): PropertyInspectorView? {
        // The toggle can be shown or hidden independently of the overlay text input.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.REPEAT_OVERLAY_TEXT)) {
            return null
        }

        // Reads the overlay text configuration, not a dedicated repeat configuration.
        val annotationConfig = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java)

        // Delegates with the controller's current repeat state as the initial toggle value.
        return createRepeatOverlayTextPicker(annotationConfig, defaultRepeatState, listener)
    }
}
