package com.pspdfkit.internal.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseLineAnnotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.TextMarkupAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.drawing.StampDrawableUtils
import com.pspdfkit.internal.model.DocumentSourceUtils
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.controller.ContentEditingStylingBarItem
import com.pspdfkit.utils.Size
import java.util.Collections

/** Generic utilities for annotation presentation. */
object PresentationUtils {
    /** The item is disabled. */
    const val DISABLED_ITEM_ALPHA: Int = 128

    /** The item is disabled. */
    const val DISABLED_ITEM_ALPHA_FLOAT: Float = 0.5f

    /** The item is enabled. */
    const val ENABLED_ITEM_ALPHA: Int = 255

    /** The item is enabled. */
    const val ENABLED_ITEM_ALPHA_FLOAT: Float = 1.0f

    /** The default annotation alpha used in case the user hasn't changed it. */
    const val DEFAULT_ANNOTATION_ALPHA: Float = 1.0f

    /** The default thickness used for the highlighter tool. */
    const val DEFAULT_HIGHLIGHTER_THICKNESS_PT: Float = 30.0f

    /** The default alpha used for the highlighter tool. */
    const val DEFAULT_HIGHLIGHTER_ALPHA: Float = 0.35f

    /** The minimum thickness used for the used tools. */
    const val DEFAULT_MIN_THICKNESS_PT: Float = 1.0f

    /**
     * Sentinel returned by getAnnotationTextSize and getAnnotationThickness for unsupported types.
     * Callers must check for -1 before using the value as a size.
     */
    private const val INVALID_THICKNESS: Int = -1

    /** Default thickness value. */
    const val DEFAULT_THICKNESS_PT: Float = 5.0f

    /** Default thickness value for drawing lines in the eraser brush. */
    const val DEFAULT_THICKNESS_ERASER_PT: Float = 13.0f

    /** Minimum thickness of eraser brush annotations. */
    const val DEFAULT_MIN_THICKNESS_ERASER_PT: Float = 1.0f

    /** Default thickness for drawing lines inside measurement annotations. */
    const val DEFAULT_THICKNESS_MEASUREMENTS_PT: Float = 2.0f

    /** Maximum thickness for measuring line annotations. */
    const val DEFAULT_MAX_THICKNESS_MEASUREMENTS_PT: Float = 20.0f

    /** The maximum thickness of the drawn lines. */
    const val DEFAULT_MAX_THICKNESS_PT: Float = 40.0f

    /** The maximum alpha used in case the user hasn't changed it. */
    const val DEFAULT_MAX_ANNOTATION_ALPHA: Float = 1.0f

    /** The minimum alpha used in case the user hasn't changed it. */
    const val DEFAULT_MIN_ANNOTATION_ALPHA: Float = 0.0f

    /**
     * Same value as the seventh entry of ANNOTATION_PICKER_DEFAULT_COLORS.
     */
    @JvmField
    val DEFAULT_MEASUREMENT_COLOR: Int = Color.rgb(192, 39, 76)

    /**
     * Derived from the font size steps at object initialization. An empty step list would make
     * min() and max() throw there.
     */
    val DEFAULT_MIN_TEXT_SIZE_PT: Float = TextDrawingUtils.FONT_SIZE_STEPS.min()
    val DEFAULT_MAX_TEXT_SIZE_PT: Float = TextDrawingUtils.FONT_SIZE_STEPS.max()
    /**
     * This is the size that setDefaultMeasurementTextProperties writes to measurement annotations.
     */
    const val DEFAULT_TEXT_SIZE_PT: Float = 18.0f

    /**
     * Eighteen colors, laid out in rows of five, five, five and three.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_COLORS: List<Int> =
        Collections.unmodifiableList(listOf(
                Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147), Color.rgb(85, 93, 97), Color.rgb(0, 0, 0),
                Color.rgb(109, 80, 52), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79), Color.rgb(245, 164, 42), Color.rgb(254, 232, 49),
                Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180), Color.rgb(34, 147, 251), Color.rgb(75, 100, 227),
                Color.rgb(143, 91, 255), Color.rgb(226, 67, 252), Color.rgb(253, 99, 145)))

    /**
     * Transparent comes first, followed by the stroke palette without its brown entry, so this
     * list also has eighteen entries.
     */
    val ANNOTATION_PICKER_DEFAULT_FILL_COLORS: List<Int> =
        Collections.unmodifiableList(listOf(
                Color.TRANSPARENT,
                Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147), Color.rgb(85, 93, 97), Color.rgb(0, 0, 0),
                Color.rgb(192, 39, 76), Color.rgb(223, 71, 79), Color.rgb(245, 164, 42), Color.rgb(254, 232, 49),
                Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180), Color.rgb(34, 147, 251), Color.rgb(75, 100, 227),
                Color.rgb(143, 91, 255), Color.rgb(226, 67, 252), Color.rgb(253, 99, 145)))

    /**
     * This refers to the same list instance, so content editing and annotation fill pickers always
     * offer identical colors.
     */
    val CONTENT_EDITING_PICKER_DEFAULT_FILL_COLORS: List<Int> = ANNOTATION_PICKER_DEFAULT_FILL_COLORS

    @JvmField
    val ANNOTATION_PICKER_DEFAULT_NOTE_COLORS: List<Int> = Collections.unmodifiableList(listOf(Color.rgb(255, 238, 88), Color.rgb(255, 167, 38), Color.rgb(239, 83, 80), Color.rgb(236, 64, 122), Color.rgb(66, 165, 245), Color.rgb(102, 187, 106)))

    val ANNOTATION_PICKER_DEFAULT_HIGHLIGHT_COLORS: List<Int> = Collections.unmodifiableList(listOf(Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(250, 250, 250), Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(33, 33, 33)))

    /**
     * The negative literals are packed ARGB ints; they are negative because the top alpha bit is
     * set.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS: List<Int> = Collections.unmodifiableList(listOf(-8781810, -13281254,
            -15459505, -13491091, -3563453, Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243),
            Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), -11010038, Color.rgb(224, 224, 224), Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66), Color.rgb(0, 0, 0)))

    /**
     * Every name here has an icon in noteAnnotationIconResources. "Key" also resolves to an icon
     * and a display name but is not in this list.
     */
    val DEFAULT_NOTE_ANNOTATION_ICON_NAMES: List<String> = Collections.unmodifiableList(listOf("Comment", "RightPointer", "RightArrow", "Check", "Circle", "Cross", "Insert", "NewParagraph", "Note", "Paragraph", "Help", "Star"))
    const val NOTE_ANNOTATION_PDF_SIZE: Float = 32.0f

    /**
     * Only these types are listed as supported for stylus input.
     */
    @JvmField
    val STYLUS_SUPPORTED_ANNOTATION_TYPES: List<AnnotationType> = Collections.unmodifiableList(listOf(AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY, AnnotationType.INK, AnnotationType.SQUARE, AnnotationType.CIRCLE, AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE))

    /**
     * This resolves to the same drawable as defaultNoteAnnotationIconResource.
     */
    const val DEFAULT_NOTE_ANNOTATION_ICON_NAME = "Note"

    private val defaultNoteAnnotationIconResource: Int = R.drawable.pspdf__note_icon_note

    private val instantCommentIconResource: Int = R.drawable.pspdf__note_icon_instant_comment

    private val noteAnnotationIconResources: Map<String, Int> =
        Utilities.unmodifiableMap(
                Utilities.MapEntry.put("Comment", R.drawable.pspdf__note_icon_comment),
                Utilities.MapEntry.put("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                Utilities.MapEntry.put("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
                Utilities.MapEntry.put("Check", R.drawable.pspdf__note_icon_check),
                Utilities.MapEntry.put("Circle", R.drawable.pspdf__note_icon_circle),
                Utilities.MapEntry.put("Cross", R.drawable.pspdf__note_icon_cross),
                Utilities.MapEntry.put("Insert", R.drawable.pspdf__note_icon_insert),
                Utilities.MapEntry.put("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                Utilities.MapEntry.put("Note", R.drawable.pspdf__note_icon_note),
                Utilities.MapEntry.put("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                Utilities.MapEntry.put("Help", R.drawable.pspdf__note_icon_help),
                Utilities.MapEntry.put("Star", R.drawable.pspdf__note_icon_star),
                Utilities.MapEntry.put("Key", R.drawable.pspdf__note_icon_key))

    private val defaultFileAnnotationIconResource: Int = R.drawable.pspdf__file_icon_paperclip

    private val fileAnnotationIconResources: Map<String, Int> =
        Utilities.unmodifiableMap(
                Utilities.MapEntry.put("Graph", R.drawable.pspdf__file_icon_graph),
                Utilities.MapEntry.put("Paperclip", R.drawable.pspdf__file_icon_paperclip),
                Utilities.MapEntry.put("PushPin", R.drawable.pspdf__file_icon_push_pin),
                Utilities.MapEntry.put("Tag", R.drawable.pspdf__file_icon_tag))

    private val soundAnnotationIconRes: Int
        get() = R.drawable.pspdf__ic_sound

    /**
     * If the given annotation is missing a creator name, an [AnnotationPreferencesManager] can be
     * used to pick a default one and set it accordingly.
     */
    @JvmStatic
    fun applyAnnotationCreator(
            annotationPreferences: AnnotationPreferencesManager,
            annotation: Annotation,
    ) {
        // Only a null creator is replaced, so an empty creator string is kept. If the preferences
        // have no creator either, the annotation is left unchanged.
        if (annotation.creator == null) {
            annotationPreferences.annotationCreator?.let { annotation.creator = it }
        }
    }

    @JvmStatic
    @ColorInt
    fun getAnnotationColor(annotation: Annotation): Int =
            if (annotation.type == AnnotationType.STAMP) {
                // Stamps report their color through the stamp drawing helper, not through
                // Annotation.color.
                StampDrawableUtils.getStampColor(annotation as StampAnnotation)
            } else {
                annotation.color
            }

    /**
     * Gets the icon that represents a note, file or sound annotation in the UI. Note annotations
     * with instant comments get the instant comment icon.
     *
     * @param annotation The annotation to get the associated icon resource for.
     * @return The resource id of the icon that should represent the annotation.
     */
    @JvmStatic
    fun getAnnotationIconRes(annotation: Annotation): Int {
        // Instant comments take precedence over the note's own icon name. Any type other than
        // note, file or sound throws IllegalArgumentException.
        return when (annotation) {
            is NoteAnnotation ->
                    if (annotation.internal.hasInstantComments()) {
                        instantCommentIconResource
                    } else {
                        getNoteAnnotationIconRes(annotation.iconName)
                    }
            is FileAnnotation -> getFileAnnotationIconRes(annotation.iconName)
            is SoundAnnotation -> soundAnnotationIconRes
            else -> throw IllegalArgumentException("Only note and file annotations are supported.")
        }
    }

    /**
     * Returns the AnnotationTool that can be used to recreate this annotation as well as the
     * AnnotationToolVariant (which describes the variant of the tool, such as ink eraser instead of
     * ink pen).
     */
    @JvmStatic
    fun getAnnotationToolForAnnotation(
            annotation: Annotation,
    ): Pair<AnnotationTool, AnnotationToolVariant> {
        // NONE is the result whenever no branch assigns a tool.
        var tool = AnnotationTool.NONE
        when (annotation.type) {
            AnnotationType.FREETEXT -> {
                // A FREETEXT-typed annotation that is not a FreeTextAnnotation leaves the tool as
                // NONE.
                if (annotation is FreeTextAnnotation) {
                    tool =
                            if (annotation.callOutPoints.isNotEmpty()) {
                                AnnotationTool.FREETEXT_CALLOUT
                            } else {
                                AnnotationTool.FREETEXT
                            }
                }
            }
            AnnotationType.CIRCLE -> tool = if (annotation.isMeasurement) AnnotationTool.MEASUREMENT_AREA_ELLIPSE else AnnotationTool.CIRCLE
            AnnotationType.LINE -> tool = if (annotation.isMeasurement) {
                // Only a measurement LineAnnotation flagged as calibration maps to the calibration
                // tool. Any other measurement line maps to distance measurement.
                if ((annotation as? LineAnnotation)?.isCalibration == true) AnnotationTool.MEASUREMENT_SCALE_CALIBRATION else AnnotationTool.MEASUREMENT_DISTANCE
            } else AnnotationTool.LINE
            AnnotationType.SQUARE -> tool = if (annotation.isMeasurement) AnnotationTool.MEASUREMENT_AREA_RECT else AnnotationTool.SQUARE
            AnnotationType.POLYGON -> tool = if (annotation.isMeasurement) AnnotationTool.MEASUREMENT_AREA_POLYGON else AnnotationTool.POLYGON
            AnnotationType.POLYLINE -> tool = if (annotation.isMeasurement) AnnotationTool.MEASUREMENT_PERIMETER else AnnotationTool.POLYLINE
            else -> {
                // The first tool in declaration order whose type matches wins. If several tools
                // map to the same type, reordering AnnotationTool changes the result. If none
                // match, NONE is returned.
                for (possibleTool in AnnotationTool.values()) {
                    if (annotation.type == possibleTool.toAnnotationType()) {
                        tool = possibleTool
                        break
                    }
                }
            }
        }
        // The variant comes from the annotation itself, independent of which tool was matched.
        return Pair(tool, annotation.internal.variant)
    }

    /**
     * For an annotation tool representing an annotation type, returns the color value that this
     * defaults to. Based on the [AnnotationTool], this may be the color being used for the
     * annotation's border, fill, or both.
     */
    @JvmStatic
    @ColorInt
    fun getDefaultAnnotationColorSetting(context: Context, annotationTool: AnnotationTool): Int =
            getDefaultAnnotationColorSetting(context, annotationTool, AnnotationToolVariant.defaultVariant())

    /**
     * Returns the default fill color for an annotation tool: black for redaction, transparent
     * otherwise.
     */
    @JvmStatic
    @ColorInt
    fun getDefaultAnnotationFillColorSetting(annotationTool: AnnotationTool): Int {
        // Redaction defaults to a black fill; every other tool defaults to no fill.
        return when (annotationTool) {
            AnnotationTool.REDACTION -> Color.BLACK
            else -> Color.TRANSPARENT
        }
    }

    /**
     * Tries to get a description that represents the given annotation. This should be used when you
     * want to display the type of an annotation or an annotation summary in the UI for the user.
     *
     * @param context The current context.
     * @param annotation the annotation to get the description for.
     * @return The description for the given annotation.
     */
    @JvmStatic
    fun getLocalizedDescriptionForAnnotation(context: Context, annotation: Annotation): String {
        val type = annotation.type

        // Default descriptions if we can't build one from annotation properties.
        var defaultDescription =
                getDefaultStringForAnnotation(
                        context,
                        type,
                        annotation.internal.hasInstantComments())

        // For these types, non-empty contents win over the localized type name. Empty contents
        // give the type name, or the instant-comments string when the annotation has instant
        // comments.
        when (type) {
            AnnotationType.NOTE,
            AnnotationType.FREETEXT,
            AnnotationType.CIRCLE,
            AnnotationType.LINE,
            AnnotationType.FILE,
            AnnotationType.SQUARE,
            AnnotationType.SOUND,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.REDACT,
            -> {
                // Use text content as description when available.
                return if (!annotation.contents.isNullOrEmpty()) annotation.contents!! else defaultDescription
            }
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY,
            -> return getMarkupTextDescription(annotation, defaultDescription)
            AnnotationType.INK -> return getInkDescription(context, annotation, defaultDescription)
            AnnotationType.LINK -> return getDefaultDescription(annotation, defaultDescription)

            AnnotationType.STAMP -> return getStampDescription(annotation, defaultDescription)

            // These types drop the localized type name entirely and use the annotation name. The
            // result is an empty string when the name is null or empty.
            AnnotationType.CARET,
            AnnotationType.WIDGET,
            AnnotationType.POPUP,
            AnnotationType.WATERMARK,
            AnnotationType.TRAPNET,
            AnnotationType.TYPE3D,
            -> defaultDescription = getDefaultDescription(annotation, "")
            // Rich media and screen annotations keep their type description.
            AnnotationType.RICHMEDIA, AnnotationType.SCREEN -> Unit
            else ->
                defaultDescription = getDefaultDescription(annotation, "")
        }

        // Reached only by types that did not return early. The value may be an empty string.
        return defaultDescription
    }

    /**
     * Gets a document title.
     *
     * @param context Application context used to get access to localized strings.
     * @param document Document instance.
     * @return The document title if set. If the document has no title set, the method will return
     * "Unnamed image document" for image documents or "Unnamed document" for regular PDF documents.
     */
    @JvmStatic
    fun getDocumentTitle(context: Context, document: PdfDocument): String {
        // This cast throws ClassCastException for any PdfDocument that is not an
        // InternalPdfDocument.
        return if ((document as InternalPdfDocument).imageDocumentSource == null) {
            var title = document.getTitle()
            // Null and empty titles both fall back to the localized unnamed-document string.
            if (title == null || title.isEmpty()) {
                title = LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_document)
            }
            title!!
        } else {
            val imageDocumentSource = document.getImageDocumentSource()
            val documentTitle =
                    if (imageDocumentSource != null) {
                        DocumentSourceUtils.getTitle(imageDocumentSource)
                    } else {
                        null
                    }
            // Falls back to the unnamed-image string when the source is missing or has no title.
            documentTitle
                    ?: LocalizationUtils.getString(context, R.string.pspdf__unnamed_image_document)
        }
    }

    /**
     * Calculates page rendering size for given [layoutParams]. The size is based on the screen rect
     * in the layout params.
     *
     * @param layoutParams Page layout for which the rendering size is calculated.
     * @return Rendering size of a page.
     */
    @JvmStatic
    fun getExpectedRenderingSize(layoutParams: ViewGroup.LayoutParams): Int {
        // For OverlayLayoutParams the result is the product of the two clamped dimensions times 4.
        // For example, 1000 and 800 give 3,200,000. Any other layout params yield 0.
        val pageSize =
                if (layoutParams is OverlayLayoutParams) {
                    val screenSize = layoutParams.pageRect.screenRect
                    val expectedRenderingWidth =
                            DrawingUtils.clampImageWidthToMaximum(
                                    screenSize.width().toInt(),
                                    -1,
                                    null)
                    val expectedRenderingHeight =
                            DrawingUtils.clampImageHeightToMaximum(
                                    screenSize.height().toInt(),
                                    -1,
                                    null)
                    expectedRenderingWidth * expectedRenderingHeight * 4
                } else {
                    0
                }
        return pageSize
    }

    /**
     * @return `true` if this annotation can be (re)moved and resized in the UI.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isAnnotationEditable(annotation: Annotation?): Boolean =
            annotation != null &&
                    PresentationUtils.isAnnotationRendered(annotation) &&
                    !annotation.hasFlag(AnnotationFlags.READONLY)

    /**
     * Returns true if the annotation supports note text. FreeText and note annotations never
     * support it, annotations with instant comments always do. Other annotations need to be
     * editable or have contents, and must not be AutoCAD SHX text.
     *
     * @param annotation Annotation to test.
     * @return `true` if the annotation supports note text. `false` otherwise.
     */
    @JvmStatic
    fun isAnnotationNoteSupported(annotation: Annotation): Boolean {
        // FreeText and note annotations are always excluded. Instant comments override every other
        // check. Otherwise the annotation must be editable or already have contents, and must not
        // have been created from AutoCAD SHX text.
        return (annotation.type != AnnotationType.FREETEXT &&
                annotation.type != AnnotationType.NOTE &&
                (annotation.internal.hasInstantComments() ||
                        ((isAnnotationEditable(annotation) ||
                                !(annotation.contents.isNullOrEmpty())) &&
                                !isAutoCadShxText(annotation))))
    }

    /**
     * @return `true` if this annotation should be rendered in the UI, `false` otherwise.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isAnnotationRendered(annotation: Annotation?): Boolean =
            annotation != null &&
                    !annotation.hasFlag(AnnotationFlags.HIDDEN) &&
                    !annotation.hasFlag(AnnotationFlags.NOVIEW) &&
                    !annotation.isReply

    /**
     * Check if the annotation was created from existing AutoCAD SHX Text with the same value.
     *
     * @param annotation Annotation to check.
     * @return `true` if the provided annotation was created from existing AutoCAD SHX Text with the
     * same value, `false` otherwise.
     */
    @JvmStatic fun isAutoCadShxText(annotation: Annotation): Boolean = "AutoCAD SHX Text".equals(annotation.creator, true)

    /**
     * A null element, a read-only element or a widget with locked contents is not fillable.
     */
    @JvmStatic fun isFormElementFillable(formElement: FormElement?): Boolean = formElement != null && !formElement.isReadOnly && !formElement.annotation.hasLockedContents()

    /**
     * This writes font name, size and justification straight into the internal property map,
     * bypassing FreeTextAnnotation setters. The size is always DEFAULT_TEXT_SIZE_PT (18) and the
     * justification is always centered.
     */
    @JvmStatic
    fun setDefaultMeasurementTextProperties(annotation: Annotation) {
        // Property keys: 1001 font name, 1002 font size, 1005 text justification.
        annotation.internal.properties.put(
                1001,
                (Modules.getSystemFontManager().getDefaultAnnotationFont().h() as Font).name,
        )
        annotation.internal.properties.put(
                1002,
                DEFAULT_TEXT_SIZE_PT,
        )
        // The justification is stored as the enum ordinal narrowed to a byte, so reordering
        // FreeTextTextJustification changes the stored value.
        annotation.internal.properties.put(
                1005,
                FreeTextAnnotation.FreeTextTextJustification.CENTER.ordinal.toByte(),
        )
    }

    /**
     * Sets the line ends of the given annotation to the given values
     *
     * @return true if the annotation supports setting of line ends, false if not.
     */
    @JvmStatic
    fun setLineEnds(
            annotation: Annotation,
            lineEndType1: LineEndType,
            lineEndType2: LineEndType,
    ): Boolean {
        when (annotation.type) {
            AnnotationType.FREETEXT -> {
                // This cast throws ClassCastException if a FREETEXT-typed annotation is not a
                // FreeTextAnnotation.
                val freeTextAnnotation = annotation as FreeTextAnnotation
                // Make sure we don't change the line end for regular FreeText, only for FreeText
                // Callout type.
                if (freeTextAnnotation.intent ==
                                FreeTextAnnotation.FreeTextAnnotationIntent
                                        .FREE_TEXT_CALLOUT
                ) {
                    // For callouts only the second end type is stored in lineEnd; lineEndType1 is
                    // ignored.
                    freeTextAnnotation.lineEnd = lineEndType2
                    return true
                }
            }
            AnnotationType.LINE -> {
                (annotation as LineAnnotation).setLineEnds(lineEndType1, lineEndType2)
                return true
            }
            AnnotationType.POLYLINE -> {
                (annotation as PolylineAnnotation).setLineEnds(lineEndType1, lineEndType2)
                return true
            }
            else ->
                // not supported
                return false
        }
        // Reached only by FreeText annotations whose intent is not callout; their line end is left
        // unchanged.
        return false
    }

    /**
     * Returns the annotation's font if the annotation supports fonts. The caller of this method
     * needs to handle the case when the font getter returns null.
     *
     * @param annotation The annotation to get the font for.
     */
    fun getAnnotationFont(annotation: Annotation): Font? =
            when (annotation.type) {
                AnnotationType.FREETEXT -> {
                    // When the font manager does not know the stored name, a new Font carrying
                    // that name is returned. A null or empty name with no match yields null.
                    val fontName = (annotation as FreeTextAnnotation).fontName
                    var font = Modules.getSystemFontManager().getFontByName(fontName)
                    // Fall back to a new font carrying the stored name when the font manager
                    // doesn't know it.
                    if (font == null && !fontName.isNullOrEmpty()) {
                        font = Font(fontName)
                    }
                    font
                }
                else -> null
            }

    /**
     * Returns the annotation's outline color if the annotation supports it.
     *
     * @param annotation The annotation to get the outline color for.
     */
    fun getAnnotationOutlineColor(annotation: Annotation): Int {
        return when (annotation.type) {
            AnnotationType.REDACT -> (annotation as RedactionAnnotation).outlineColor
            else -> Color.TRANSPARENT
        }
    }

    /**
     * Returns the annotation's overlay text if the annotation supports it.
     *
     * @param annotation The annotation to get the overlay text for.
     */
    fun getAnnotationOverlayText(annotation: Annotation): String? {
        return when (annotation.type) {
            AnnotationType.REDACT -> (annotation as RedactionAnnotation).overlayText
            else -> null
        }
    }

    /**
     * Returns the annotation's repeat overlay text value if the annotation supports it.
     *
     * @param annotation The annotation to get the repeat overlay text value for.
     */
    fun getAnnotationRepeatOverlayText(annotation: Annotation): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> (annotation as RedactionAnnotation).shouldRepeatOverlayText()
            else -> false
        }
    }

    /**
     * Returns the annotation's text size if the annotation supports it.
     *
     * @param annotation The annotation to get the text size for.
     */
    fun getAnnotationTextSize(annotation: Annotation): Int {
        // The float text size is truncated, not rounded, so 12.7 becomes 12. Non-FreeText
        // annotations get -1.
        return if (annotation.type == AnnotationType.FREETEXT)
                (annotation as FreeTextAnnotation).textSize.toInt()
        else INVALID_THICKNESS
    }

    /**
     * Returns the annotation's thickness if the annotation supports it.
     *
     * @param annotation The annotation to get the thickness for.
     */
    fun getAnnotationThickness(annotation: Annotation): Int {
        // Widths are truncated toward zero, so 2.9 becomes 2. Unsupported types yield -1.
        return when (annotation.type) {
            AnnotationType.FREETEXT, AnnotationType.CIRCLE, AnnotationType.SQUARE ->
                    annotation.borderWidth
            AnnotationType.INK -> (annotation as InkAnnotation).lineWidth
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> (annotation as BaseLineAnnotation).lineWidth
            else -> INVALID_THICKNESS.toFloat()
        }.toInt()
    }

    /**
     * Gets the icon that represents the annotation type in the UI.
     *
     * @param annotation The annotation to get the associated icon resource for.
     * @return The resource id of the icon that should represent the annotation.
     */
    fun getAnnotationTypeIcon(annotation: Annotation): Int? {
        // Connect note annotation with an instant comment.
        if (annotation.internal.hasInstantComments()) {
            // Instant comments override the type icon for every annotation type, not only notes.
            return R.drawable.pspdf__ic_instant_comment
        }

        // Types without an icon yield null, so callers must handle a missing icon.
        return when (annotation.type) {
            AnnotationType.NOTE -> getNoteAnnotationIconRes((annotation as NoteAnnotation).iconName)
            AnnotationType.HIGHLIGHT -> R.drawable.pspdf__ic_highlight
            AnnotationType.STRIKEOUT -> R.drawable.pspdf__ic_strikeout
            AnnotationType.UNDERLINE -> R.drawable.pspdf__ic_underline
            AnnotationType.FREETEXT ->
                    if ((annotation as FreeTextAnnotation).intent ==
                                    FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
                    ) {
                        R.drawable.pspdf__ic_freetext_callout
                    } else {
                        R.drawable.pspdf__ic_freetext
                    }
            AnnotationType.SQUIGGLY -> R.drawable.pspdf__ic_squiggly
            AnnotationType.INK -> R.drawable.pspdf__ic_stylus
            AnnotationType.LINK -> R.drawable.pspdf__ic_link
            AnnotationType.CIRCLE -> R.drawable.pspdf__ic_circle
            AnnotationType.LINE -> R.drawable.pspdf__ic_line
            AnnotationType.STAMP -> R.drawable.pspdf__ic_stamp
            AnnotationType.CARET -> R.drawable.pspdf__ic_caret
            // SCREEN annotations share the rich media icon.
            AnnotationType.RICHMEDIA, AnnotationType.SCREEN -> R.drawable.pspdf__ic_richmedia
            AnnotationType.WIDGET -> R.drawable.pspdf__ic_widget
            AnnotationType.FILE -> R.drawable.pspdf__ic_file
            AnnotationType.SQUARE -> R.drawable.pspdf__ic_square
            AnnotationType.SOUND -> R.drawable.pspdf__ic_sound
            AnnotationType.POLYGON -> R.drawable.pspdf__ic_polygon
            AnnotationType.POLYLINE -> R.drawable.pspdf__ic_polyline
            AnnotationType.REDACT -> R.drawable.pspdf__ic_redaction
            else -> null
        }
    }

    /** Returns the points of the given annotation, or an empty list if it has none. */
    @JvmStatic
    fun getPoints(annotation: Annotation): List<PointF> {
        return when (annotation.type) {
            // This may be an empty list for FreeText annotations without callout points.
            AnnotationType.FREETEXT -> (annotation as FreeTextAnnotation).callOutPoints
            AnnotationType.LINE ->
                    (annotation as LineAnnotation)
                            .points
                            .let { listOf(it.first, it.second) }
            AnnotationType.POLYGON -> (annotation as PolygonAnnotation).points
            AnnotationType.POLYLINE -> (annotation as PolylineAnnotation).points
            else -> listOf()
        }
    }

    /** Returns the two line end types for this annotation if it has them. */
    @JvmStatic
    fun getLineEnds(annotation: Annotation): Pair<LineEndType, LineEndType>? {
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                if (freeTextAnnotation.intent ==
                                FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
                ) {
                    // A callout exposes its single line end as the first element of the pair, with
                    // NONE as a placeholder second element.
                    Pair(freeTextAnnotation.lineEnd, LineEndType.NONE)
                } else {
                    null
                }
            }
            AnnotationType.LINE -> (annotation as LineAnnotation).lineEnds
            AnnotationType.POLYLINE -> (annotation as PolylineAnnotation).lineEnds
            else -> null
        }
    }

    /**
     * Gets the icon resource for the given [NoteAnnotation] icon name.
     *
     * @param iconName The name of the icon to get the resource for.
     * @return The resource id of the icon associated with the given name, or the default note icon
     * for unknown names.
     */
    @JvmStatic
    fun getNoteAnnotationIconRes(iconName: String): Int {
        // Unknown or custom icon names fall back to the "Note" icon.
        return noteAnnotationIconResources[iconName] ?: defaultNoteAnnotationIconResource
    }

    @JvmStatic
    @StringRes
    fun getNoteAnnotationIconDisplayNameRes(iconName: String): Int {
        // Unknown names return 0, which is not a valid string resource. Callers must check for 0
        // before resolving it.
        return when(iconName) {
            "Note" -> R.string.pspdf__note_icon_text_note
            "Check" -> R.string.pspdf__note_icon_checkmark
            "Circle" -> R.string.pspdf__note_icon_circle
            "Comment" -> R.string.pspdf__note_icon_comment
            "Cross" -> R.string.pspdf__note_icon_cross
            "Help" -> R.string.pspdf__note_icon_help
            "Insert" -> R.string.pspdf__note_icon_insert_text
            "NewParagraph" -> R.string.pspdf__note_icon_new_paragraph
            "Paragraph" -> R.string.pspdf__note_icon_paragraph
            "RightArrow" -> R.string.pspdf__note_icon_right_arrow
            "RightPointer" -> R.string.pspdf__note_icon_right_pointer
            "Star" -> R.string.pspdf__note_icon_star
            "Key" -> R.string.pspdf__note_icon_key
            else -> 0
        }
    }

    /**
     * Gets the icon resource for the given [FileAnnotation] icon name.
     *
     * @param iconName The name of the icon to get the resource for.
     * @return The resource id of the icon associated with the given name, or the default file icon
     * for unknown names.
     */
    private fun getFileAnnotationIconRes(iconName: String): Int {
        // Unknown icon names fall back to the paperclip icon.
        return fileAnnotationIconResources[iconName] ?: defaultFileAnnotationIconResource
    }

    /**
     * Returns an empty string for types without a localized name. With instant comments, the type
     * is not consulted at all.
     */
    private fun getDefaultStringForAnnotation(
            context: Context,
            type: AnnotationType,
            hasInstantComments: Boolean,
    ): String {
        // Default descriptions if we can't build one from annotation properties.
        return if (hasInstantComments) {
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_instantComments)
        } else {
            when (type) {
                AnnotationType.NOTE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_note)
                AnnotationType.HIGHLIGHT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_highlight)
                AnnotationType.STRIKEOUT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_strikeout)
                AnnotationType.UNDERLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_underline)
                AnnotationType.FREETEXT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_freetext)
                AnnotationType.SQUIGGLY -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_squiggly)
                AnnotationType.INK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_ink)
                AnnotationType.LINK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_link)
                AnnotationType.CIRCLE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_circle)
                AnnotationType.LINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_line)
                AnnotationType.STAMP -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp)
                AnnotationType.RICHMEDIA -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_rich_media)
                AnnotationType.SCREEN -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_screen)
                AnnotationType.FILE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_file)
                AnnotationType.SQUARE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_square)
                AnnotationType.SOUND -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_sound)
                AnnotationType.POLYGON -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polygon)
                AnnotationType.POLYLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polyline)
                AnnotationType.REDACT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_redaction)
                else -> ""
            }
        }
    }

    /**
     * Tries to get a description from annotation name or returns value from `defaultDescription`
     * parameter if annotation name property is empty.
     *
     * @param annotation Annotation instance to get the description for.
     * @param defaultDescription Default annotation description used if it could not be retrieved
     * from annotation properties.
     * @return Annotation description.
     */
    private fun getDefaultDescription(annotation: Annotation, defaultDescription: String): String {
        // An empty name is treated the same as a missing one.
        val description = if (annotation.name.isNullOrEmpty()) null else annotation.name
        return description ?: defaultDescription
    }

    /**
     * Tries to get text for markup annotations, either from annotation contents, or markup text.
     * If any step fails, a `defaultDescription` is returned instead.
     *
     * @param annotation Annotation instance to get the description for.
     * @param defaultDescription Default annotation description used if it could not be retrieved
     * from annotation properties.
     * @return Annotation description if it can be retrieved from annotation properties. Otherwise
     * the `defaultDescription` value is returned.
     */
    private fun getMarkupTextDescription(annotation: Annotation, defaultDescription: String): String {
        val contents = if (annotation.contents.isNullOrEmpty()) null else annotation.contents
        // With instant comments, the contents are ignored and the highlighted text is tried next.
        // Non-markup annotations then fall straight to the default.
        if (!annotation.internal.hasInstantComments() && contents != null) {
            return contents
        } else if (annotation is TextMarkupAnnotation) {
            // Display highlighted text instead if no usable contents were provided.
            val highlightedText = annotation.highlightedText
            // An empty highlighted text falls back to the default description.
            if (highlightedText.length > 0) {
                return highlightedText
            }
        }
        return defaultDescription
    }

    /**
     * Returns a string representation of the ink annotation: its contents if set, otherwise the
     * default description followed by the line count.
     *
     * @param context [Context] from which the method will try to get resources from.
     * @param annotation Annotation instance to get the description for.
     * @param defaultDescription Default annotation description used if it could not be retrieved
     * from annotation properties.
     * @return An objective description for the given ink annotation.
     */
    private fun getInkDescription(
            context: Context,
            annotation: Annotation,
            defaultDescription: String,
    ): String {
        val sb = StringBuilder()

        // Non-empty contents take precedence over the generated description.
        if (!annotation.contents.isNullOrEmpty()) {
            // Non-empty contents replace the whole generated description, including the line
            // count.
            return sb.append(annotation.contents).toString()
        }
        sb.append(defaultDescription)
        if (annotation is InkAnnotation) {
            // For 3 strokes this appends ", " and then the plural string for a count of 3 to the
            // default description. Non-InkAnnotation instances get the default alone.
            val strokeCount = annotation.lines.count()
            sb.append(", ")
                    .append(
                            LocalizationUtils.getQuantityString(
                                    context,
                                    R.plurals.pspdf__lines_number,
                                    null,
                                    strokeCount,
                                    strokeCount,
                            ),
                    )
        }
        return sb.toString()
    }

    /**
     * Tries to get a description that represents the given stamp annotation.
     *
     * @param annotation Annotation instance to get the description for.
     * @param defaultDescription Default annotation description used if it could not be retrieved
     * from annotation properties.
     * @return An objective description for the given stamp annotation.
     */
    private fun getStampDescription(annotation: Annotation, defaultDescription: String): String {
        val sb = StringBuilder()
        var hasTitle = false
        // Use the stamp title when available.
        if (annotation is StampAnnotation && !annotation.title.isNullOrEmpty()) {
            sb.append(annotation.title)
            hasTitle = true
        }
        if (!annotation.contents.isNullOrEmpty()) {
            if (hasTitle) {
                sb.append(": ")
            }
            sb.append(annotation.contents)
        }
        val width = sb.length
        return if (width > 0) sb.toString() else defaultDescription
    }

    @JvmStatic
    @StringRes
    fun getTitleForAnnotationTool(annotationTool: AnnotationTool): Int {
        // Eraser, measurement and instant-comment tools have their own titles. Every other tool is
        // titled by the annotation type it maps to.
        return when (annotationTool) {
            AnnotationTool.ERASER -> R.string.pspdf__annotation_type_eraser
            AnnotationTool.MEASUREMENT_DISTANCE -> R.string.pspdf__annotation_type_measure_distance
            AnnotationTool.MEASUREMENT_PERIMETER -> R.string.pspdf__annotation_type_measure_perimeter
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE -> R.string.pspdf__annotation_type_measure_elliptical_area
            AnnotationTool.MEASUREMENT_AREA_POLYGON -> R.string.pspdf__annotation_type_measure_polygonal_area
            AnnotationTool.MEASUREMENT_AREA_RECT -> R.string.pspdf__annotation_type_measure_rectangular_area
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> R.string.pspdf__calibrate_scale
            AnnotationTool.INSTANT_HIGHLIGHT_COMMENT,
            AnnotationTool.INSTANT_COMMENT_MARKER
            -> R.string.pspdf__annotation_type_instantComments
            else -> getTitleForAnnotationType(annotationTool.toAnnotationType())
        }
    }

    @JvmStatic
    @StringRes
    fun getTitleForAnnotationType(annotationType: AnnotationType): Int {
        return when (annotationType) {
            AnnotationType.HIGHLIGHT -> R.string.pspdf__edit_menu_highlight
            AnnotationType.STRIKEOUT -> R.string.pspdf__edit_menu_strikeout
            AnnotationType.UNDERLINE -> R.string.pspdf__edit_menu_underline
            AnnotationType.FREETEXT -> R.string.pspdf__edit_menu_freetext
            AnnotationType.SQUIGGLY -> R.string.pspdf__edit_menu_squiggly
            AnnotationType.INK -> R.string.pspdf__edit_menu_ink
            AnnotationType.CIRCLE -> R.string.pspdf__annotation_type_circle
            AnnotationType.LINE -> R.string.pspdf__annotation_type_line
            AnnotationType.STAMP -> R.string.pspdf__annotation_type_stamp
            AnnotationType.SQUARE -> R.string.pspdf__annotation_type_square
            AnnotationType.POLYGON -> R.string.pspdf__annotation_type_polygon
            AnnotationType.POLYLINE -> R.string.pspdf__annotation_type_polyline
            AnnotationType.REDACT -> R.string.pspdf__annotation_type_redaction
            else -> R.string.pspdf__annotations
        }
    }

    /** Returns the title of the styling sheet for the given content editing styling item. */
    @JvmStatic
    fun getTitleForContentEditingStylingSheet(
            context: Context,
            activeContentEditingStylingItem: ContentEditingStylingBarItem,
    ): String {
        // There is no else branch, so adding a ContentEditingStylingBarItem entry fails
        // compilation until a title is added here.
        return when (activeContentEditingStylingItem) {
            ContentEditingStylingBarItem.FONT_COLOR -> context.getString(R.string.pspdf__edit_menu_text_color)
            ContentEditingStylingBarItem.FONT_NAME -> context.getString(R.string.pspdf__picker_font)
            ContentEditingStylingBarItem.FONT_SIZE -> context.getString(R.string.pspdf__size)
            ContentEditingStylingBarItem.LINE_SPACING -> context.getString(R.string.pspdf__content_editing_line_spacing)
        }
    }

    /** Returns if the given annotation has a selection box that should be rendered. */
    fun hasSelectionBoundingBox(annotation: Annotation): Boolean =
            // Keyed by AnnotationType ordinal.
            when (annotation.type.ordinal) {
                11, 19 -> false
                20, 21 -> !annotation.isMeasurement
                else -> true
            }

    /** Returns if the given annotation can be dragged by the user in the view. */
    fun isAnnotationDraggable(annotation: Annotation): Boolean =
            when (annotation.type) {
                // Redaction and text markup annotations can never be dragged; every other type
                // can.
                AnnotationType.REDACT,
                AnnotationType.HIGHLIGHT,
                AnnotationType.SQUIGGLY,
                AnnotationType.STRIKEOUT,
                AnnotationType.UNDERLINE,
                -> false
                else -> true
            }

    /** Returns if the given annotation is a FreeText annotation with type callout. */
    fun isAnnotationStyleCallout(annotation: Annotation) =
            annotation.type == AnnotationType.FREETEXT &&
                    (annotation as FreeTextAnnotation).intent ==
                            FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT

    /**
     * Returns if the given annotation property can be set by using the
     * [com.pspdfkit.ui.inspector.AnnotationInspectorController]. Everything but the annotation
     * note is supported.
     */
    fun isSupportedByAnnotationInspector(property: AnnotationProperty): Boolean =
            property != AnnotationProperty.ANNOTATION_NOTE

    /**
     * Set the given font on the annotation. Also tries to automatically resize the FreeText
     * annotation.
     *
     * @return true if the annotation supports setting of a font, false if not.
     */
    fun setAnnotationFont(
            annotation: Annotation,
            font: Font,
            pageSize: Size?,
            annotationConfigurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                (annotation as FreeTextAnnotation).fontName = font.name
                // Without both a page size and a configuration registry, the font is changed but
                // the annotation bounds are not refit to the new text.
                if (pageSize != null && annotationConfigurationRegistry != null) {
                    updateFreeTextSize(
                            annotation,
                            annotationConfigurationRegistry,
                            pageSize,
                    )
                }
                true
            }
            else -> {
                // Not supported.
                false
            }
        }
    }

    /**
     * Sets the given outline color on the annotation.
     *
     * @return true if the annotation supports setting of an outline color, false if not.
     */
    fun setAnnotationOutlineColor(annotation: Annotation, @ColorInt color: Int): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).outlineColor = color
                true
            }
            else -> {
                // Not supported.
                false
            }
        }
    }

    /**
     * Sets the given overlay text on the annotation.
     *
     * @return true if the annotation supports setting of an overlay text, false if not.
     */
    fun setAnnotationOverlayText(annotation: Annotation, overlayText: String?): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).setOverlayText(overlayText)
                true
            }
            else -> {
                // Not supported.
                false
            }
        }
    }

    /**
     * Sets the given repeat overlay text value on the annotation.
     *
     * @return true if the annotation supports setting of the repeat overlay text value, false if
     * not.
     */
    fun setAnnotationRepeatOverlayText(
            annotation: Annotation,
            repeatOverlayText: Boolean,
    ): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).setRepeatOverlayText(repeatOverlayText)
                true
            }
            else -> {
                // Not supported.
                false
            }
        }
    }

    /**
     * Set the given text size on the annotation. Also tries to automatically resize the FreeText
     * annotation.
     *
     * @return true if the annotation supports setting of a text size, false if not.
     */
    fun setAnnotationTextSize(
            annotation: Annotation,
            value: Int,
            pageSize: Size?,
            annotationConfigurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                (annotation as FreeTextAnnotation).textSize = value.toFloat()
                // As with the font, the bounds are refit only when both pageSize and the registry
                // are supplied.
                if (pageSize != null && annotationConfigurationRegistry != null) {
                    updateFreeTextSize(
                            annotation,
                            annotationConfigurationRegistry,
                            pageSize,
                    )
                }
                true
            }
            else -> {
                // Not supported.
                false
            }
        }
    }

    /**
     * Sets the given line width on the annotation. Also tries to automatically resize the FreeText
     * annotation.
     *
     * @return true if the annotation supports setting of line width, false if not.
     */
    fun setAnnotationThickness(
            annotation: Annotation,
            value: Int,
            pageSize: Size?,
            annotationConfigurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        when (annotation.type) {
            AnnotationType.FREETEXT, AnnotationType.CIRCLE, AnnotationType.SQUARE -> {
                // The border width is set for all three types, but only FreeText has its bounds
                // recomputed. That recompute happens only when both pageSize and the registry are
                // non-null.
                annotation.borderWidth = value.toFloat()

                // Annotations that render text, needs to have their bounds recalculated.
                if (annotation is FreeTextAnnotation && pageSize != null && annotationConfigurationRegistry != null) {
                    updateFreeTextSize(annotation, annotationConfigurationRegistry, pageSize)
                }
                return true
            }
            AnnotationType.INK -> {
                (annotation as InkAnnotation).lineWidth = value.toFloat()
                return true
            }
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> {
                (annotation as BaseLineAnnotation).lineWidth = value.toFloat()
                return true
            }
            else ->
                // not supported.
                return false
        }
    }

    /**
     * Sets the points of the given annotation, optionally without syncing them to the core.
     *
     * @return true if the annotation supports setting of points, false if not.
     */
    fun setPoints(
            annotation: Annotation,
            points: List<PointF>,
            avoidCoreSync: Boolean,
    ): Boolean {
        when (annotation.type) {
            // Callout points are replaced with the given list even when it is empty.
            AnnotationType.FREETEXT -> {
                (annotation as FreeTextAnnotation).setCallOutPoints(points)
                return true
            }
            AnnotationType.LINE -> {
                // Fewer than two points rejects the update and leaves the line untouched. With
                // core sync, only the first two points are used and any extras are dropped.
                // Without core sync, the whole list is handed over as is.
                if (points.size < 2) {
                    return false
                }
                // The core-syncing setter takes exactly two points, while the non-syncing path
                // takes the whole list.
                if (!avoidCoreSync) {
                    (annotation as LineAnnotation).setPoints(points[0], points[1])
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                return true
            }
            AnnotationType.POLYGON -> {
                // Polygons and polylines accept a list of any size here, including an empty one.
                if (!avoidCoreSync) {
                    (annotation as PolygonAnnotation).setPoints(points)
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                return true
            }
            AnnotationType.POLYLINE -> {
                if (!avoidCoreSync) {
                    (annotation as PolylineAnnotation).setPoints(points)
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                return true
            }
            else ->
                // not supported
                return false
        }
    }

    /**
     * @return true if the annotation wants to maintain the annotation's aspect ratio when being
     * resized.
     */
    fun shouldMaintainAnnotationAspectRatio(annotation: Annotation) = annotation.type == AnnotationType.STAMP

    /** @return True, if the given [Annotation] should snap to guides when it is resized. */
    fun shouldSnapToResizeGuides(annotation: Annotation): Boolean =
            annotation.isResizable && !annotation.isMeasurement && annotation.type != AnnotationType.LINE

    private fun updateFreeTextSize(
            freeTextAnnotation: FreeTextAnnotation,
            annotationConfigurationRegistry: AnnotationConfigurationRegistry,
            viewSize: Size,
    ) {
        // The page size passed in by the setters is forwarded here as the view size.
        FreeTextAnnotationExtensions.updateFollowingConfiguration(
                freeTextAnnotation,
                annotationConfigurationRegistry,
                viewSize,
                null,
        )
    }

    /**
     * The branches are keyed by AnnotationTool ordinal, not by enum constant. Inserting, removing
     * or reordering AnnotationTool entries silently changes which default color each tool gets.
     * Any tool not matched falls back to the default highlight color.
     */
    @JvmStatic
    @ColorInt
    fun getDefaultAnnotationColorSetting(
            context: Context,
            annotationTool: AnnotationTool,
            annotationToolVariant: AnnotationToolVariant,
    ): Int {
        // Keyed by AnnotationTool ordinal.
        return when (annotationTool.ordinal) {
            // A transparent default color for the tool at this ordinal.
            26 -> Color.TRANSPARENT
            28, 29 -> ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
            5 -> ContextCompat.getColor(context, R.color.pspdf__color_default_freetext)
            3 -> ContextCompat.getColor(context, R.color.pspdf__color_default_underline)
            4 -> ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle)
            2 -> ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout)
            1 -> ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
            // The highlighter variant is compared by equality against a freshly built preset
            // variant. It gets the highlight color. Every other variant of this tool gets the ink
            // color.
            7 -> {
                // Special case the highlighter variant.
                if (annotationToolVariant ==
                                AnnotationToolVariant.fromPreset(
                                        AnnotationToolVariant.Preset.HIGHLIGHTER,
                                )
                ) {
                    ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
                } else {
                    ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
                }
            }

            // These ordinals share the default ink color.
            8, 11, 12, 13, 14, 15 -> ContextCompat.getColor(context, R.color.pspdf__color_default_ink)

            // This ordinal uses the default redaction color.
            27 -> ContextCompat.getColor(context, R.color.pspdf__color_default_redaction)

            else ->
                    ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
        }
    }
}
