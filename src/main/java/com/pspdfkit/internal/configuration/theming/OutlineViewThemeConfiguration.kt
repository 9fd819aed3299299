/*
 * Reads, once and at construction, the colors and drawable resource ids used by the outline view's
 * panels from the current theme: the outline, bookmarks, annotations, embedded files and document
 * info panels, plus the tab bar that switches between them. The init block opens one
 * styled-attribute array for the outline view styleable, reads every attribute with a built-in
 * fallback, and then recycles the array. After that, every value is an immutable Int, so a theme
 * change only takes effect on a new instance. The only state the fields share is that one array,
 * and it is released before the constructor returns.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * The context is used only inside init to resolve the theme and the fallback colors; the class
 * does not keep a reference to it.
 */
internal class OutlineViewThemeConfiguration(context: Context) {

    @ColorInt
    @JvmField
    val backgroundColor: Int

    /**
     * This is the only drawable here whose fallback is 0 rather than a real drawable. When the
     * theme's style does not define the attribute, this holds 0, which is never a valid resource
     * id, so any code that inflates it has to handle that value.
     */
    @DrawableRes
    @JvmField
    val listSelector: Int

    @ColorInt
    @JvmField
    val defaultTextColor: Int

    @ColorInt
    @JvmField
    val bookmarksBarBackgroundColor: Int

    @ColorInt
    @JvmField
    val bookmarksBarIconColor: Int

    /**
     * Its fallback is the library color resource pspdf__color, which is the same fallback used by
     * the selected tab icons and the document info button background.
     */
    @ColorInt
    @JvmField
    val bookmarksCurrentPageColor: Int

    @DrawableRes
    @JvmField
    val bookmarksAddIcon: Int

    @DrawableRes
    @JvmField
    val bookmarksEditIcon: Int

    @DrawableRes
    @JvmField
    val bookmarksDoneIcon: Int

    /**
     * Despite its shorter name, this value comes from the bookmarksGroupIndicatorIconColor
     * attribute.
     */
    @ColorInt
    @JvmField
    val groupIndicatorIconColor: Int

    @DrawableRes
    @JvmField
    val bookmarksDeleteIcon: Int

    /**
     * The fallback is the platform constant Color.WHITE rather than a color resource, so resource
     * overrides and qualified resources cannot change the default. Only a style attribute can.
     */
    @ColorInt
    @JvmField
    val bookmarksDeleteIconColor: Int

    /**
     * Color.RED is likewise a fixed constant fallback and does not come from a resource.
     */
    @ColorInt
    @JvmField
    val bookmarksDeleteBackgroundColor: Int

    @DrawableRes
    @JvmField
    val bookmarksDragHandleIcon: Int

    @ColorInt
    @JvmField
    val bookmarksDragHandleIconColor: Int

    @ColorInt
    val annotationsBarBackgroundColor: Int

    @ColorInt
    val annotationsBarIconColor: Int

    @DrawableRes
    val annotationsEditIcon: Int

    @DrawableRes
    val annotationsDoneIcon: Int

    @DrawableRes
    val annotationsDeleteIcon: Int

    /**
     * The fallback is pspdf__color_black, unlike the bookmarks delete icon, which falls back to
     * white.
     */
    @ColorInt
    val annotationsDeleteIconColor: Int

    @DrawableRes
    val annotationsDragHandleIcon: Int

    @ColorInt
    val annotationsDragHandleIconColor: Int

    /**
     * The five navigation tab icons each fall back to their own drawable. For example, embedded
     * files falls back to pspdf__file_icon_paperclip.
     */
    @DrawableRes
    @JvmField
    val navigationTabOutlineIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabBookmarksIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabAnnotationsIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabEmbeddedFilesIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabDocumentInfoIcon: Int

    /**
     * This is the tab icon color when a tab is not selected. The selected color below replaces it,
     * so both are needed to show which tab is active.
     */
    @ColorInt
    @JvmField
    val navigationTabIconsColor: Int

    @ColorInt
    @JvmField
    val navigationTabIconsColorSelected: Int

    @ColorInt
    @JvmField
    val navigationTabBackgroundColor: Int

    @ColorInt
    val documentInfoGroupTitleTextColor: Int

    @ColorInt
    val documentInfoItemTitleTextColor: Int

    @ColorInt
    val documentInfoItemValueTextColor: Int

    @ColorInt
    val documentInfoItemValueHintTextColor: Int

    @ColorInt
    val documentInfoGroupIconColor: Int

    @DrawableRes
    val documentInfoContentIcon: Int

    @DrawableRes
    val documentInfoChangesIcon: Int

    @DrawableRes
    val documentInfoSizeIcon: Int

    /**
     * The background falls back to pspdf__color and the icon color below falls back to white. The
     * two are meant to be read as a pair.
     */
    @ColorInt
    val documentInfoFabBackgroundColor: Int

    @ColorInt
    val documentInfoFabIconColor: Int

    @DrawableRes
    val documentInfoFabEditIcon: Int

    @DrawableRes
    val documentInfoFabDoneIcon: Int

    /**
     * Each field is a val without an initializer, so it must be assigned exactly once in this
     * block. The compiler rejects the class if any field is left unassigned.
     */
    init {
        // No AttributeSet is passed, so values come only from the style referenced by the theme
        // attribute pspdf__outlineViewStyle. If the theme does not set that attribute, the
        // fallback style PSPDFKit.OutlineView is used instead. Per-view XML attributes are never
        // consulted.
        val typedArray = context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__OutlineView,
            R.attr.pspdf__outlineViewStyle,
            R.style.PSPDFKit_OutlineView,
        )

        // getColor returns the second argument only when the resolved style does not define the
        // attribute. The fallback color is resolved on every construction, even when the attribute
        // is present. An attribute that is present but is not a color causes an exception instead
        // of falling back.
        backgroundColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

        // getResourceId returns the default when the attribute is missing or does not hold a
        // resource reference.
        listSelector = typedArray.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0)

        defaultTextColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__defaultTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        bookmarksBarBackgroundColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

        bookmarksBarIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        bookmarksCurrentPageColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksCurrentPageColor,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )

        // A few drawables are shared as fallbacks across sections. pspdf__ic_edit backs the
        // bookmarks, annotations and document info edit icons, and pspdf__ic_done backs all three
        // done icons.
        bookmarksAddIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon,
            R.drawable.pspdf__ic_add,
        )

        bookmarksEditIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon,
            R.drawable.pspdf__ic_edit,
        )

        bookmarksDoneIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon,
            R.drawable.pspdf__ic_done,
        )

        groupIndicatorIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksGroupIndicatorIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        bookmarksDeleteIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIcon,
            R.drawable.pspdf__ic_delete,
        )

        // With no theme override, the bookmarks delete action draws a white icon on a red
        // background.
        bookmarksDeleteIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIconColor,
            Color.WHITE,
        )

        bookmarksDeleteBackgroundColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteBackgroundColor,
            Color.RED,
        )

        bookmarksDragHandleIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIcon,
            R.drawable.pspdf__ic_drag_handle,
        )

        bookmarksDragHandleIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        annotationsBarBackgroundColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

        annotationsBarIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        annotationsEditIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsEditIcon,
            R.drawable.pspdf__ic_edit,
        )

        annotationsDoneIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDoneIcon,
            R.drawable.pspdf__ic_done,
        )

        annotationsDeleteIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIcon,
            R.drawable.pspdf__ic_delete,
        )

        annotationsDeleteIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        annotationsDragHandleIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIcon,
            R.drawable.pspdf__ic_drag_handle,
        )

        annotationsDragHandleIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        navigationTabOutlineIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabOutlineIcon,
            R.drawable.pspdf__ic_outline_view_outline,
        )

        navigationTabBookmarksIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabBookmarksIcon,
            R.drawable.pspdf__ic_outline_view_bookmarks,
        )

        navigationTabAnnotationsIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabAnnotationsIcon,
            R.drawable.pspdf__ic_outline_view_annotations,
        )

        navigationTabEmbeddedFilesIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabEmbeddedFilesIcon,
            R.drawable.pspdf__file_icon_paperclip,
        )

        navigationTabDocumentInfoIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabDocumentInfoIcon,
            R.drawable.pspdf__ic_outline_view_information,
        )

        // Unselected tab icons fall back to pspdf__color_gray, which is the same fallback as the
        // document info group icons.
        navigationTabIconsColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray),
        )

        navigationTabIconsColorSelected = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )

        navigationTabBackgroundColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

        documentInfoGroupTitleTextColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupTitleTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color),
        )

        documentInfoItemTitleTextColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemTitleTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color),
        )

        documentInfoItemValueTextColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color),
        )

        documentInfoItemValueHintTextColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueHintTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_hint_text_color),
        )

        documentInfoGroupIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray),
        )

        // The content icon falls back to pspdf__ic_outline, which is a different drawable from
        // pspdf__ic_outline_view_outline used for the outline tab.
        documentInfoContentIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoContentIcon,
            R.drawable.pspdf__ic_outline,
        )

        documentInfoChangesIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoChangesIcon,
            R.drawable.pspdf__ic_info,
        )

        documentInfoSizeIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoSizeIcon,
            R.drawable.pspdf__ic_size,
        )

        documentInfoFabBackgroundColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )

        documentInfoFabIconColor = typedArray.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

        documentInfoFabEditIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabEditIcon,
            R.drawable.pspdf__ic_edit,
        )

        documentInfoFabDoneIcon = typedArray.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabDoneIcon,
            R.drawable.pspdf__ic_done,
        )

        // Recycling returns the array for reuse, so it must come after the last read. Moving any
        // read below this line would access a recycled TypedArray, which throws.
        typedArray.recycle()
    }
}
