package com.dorderio.core.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.core.base.color
import kotlin.DeprecationLevel

/**
 * Annotation arguments must be compile-time constants, so the shared message has to be a const
 * val.
 */
private const val NO_GETTER = "Property does not have a getter"

/**
 * The Nothing return type lets this one body serve as the getter for properties of every type,
 * whether Int, Drawable? or Bitmap?.
 */
private fun throwNoGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

// region TextView properties

var TextView.textResource: Int
    /**
     * Kotlin requires a getter on a var, so this one is marked at ERROR level, and any read of the
     * property fails to compile, which makes the property write-only.
     */
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the text of the view taken from the string resources.
     */
    set(value) {
        // The Int overload treats the value as a string resource id, not as text to show. An id
        // that doesn't exist throws Resources.NotFoundException.
        setText(value)
    }

var TextView.hintResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the hint of the view taken from the string resources.
     */
    set(value) {
        setHint(value)
    }

var TextView.textColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the text color of the view.
     */
    set(value) {
        // This takes a packed ARGB color value. A color resource id belongs in textColorResource
        // instead.
        setTextColor(value)
    }

var TextView.textColorResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the text color of the view taken from the color resources.
     */
    set(value) {
        // The resource id is turned into a color value by color() before it is applied.
        setTextColor(color(value))
    }

var TextView.lines: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the exact number of lines of the view.
     */
    set(value) {
        // This fixes both the minimum and the maximum height to this many lines.
        setLines(value)
    }

var TextView.drawableTop: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        // This call replaces all four compound drawables, so setting the top one clears start, end
        // and bottom. The drawable is drawn with the bounds it already has, not its intrinsic
        // size.
        setCompoundDrawablesRelative(null, value, null, null)
    }

var TextView.drawableStart: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelative(value, null, null, null)
    }

var TextView.drawableBottom: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelative(null, null, null, value)
    }

var TextView.drawableEnd: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelative(null, null, value, null)
    }

var TextView.drawableStartWithIntrinsicBounds: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        // Unlike the plain variants, this sizes the drawable to its intrinsic width and height.
        // The other three sides are still cleared.
        setCompoundDrawablesRelativeWithIntrinsicBounds(value, null, null, null)
    }

var TextView.drawableTopWithIntrinsicBounds: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, value, null, null)
    }

var TextView.drawableEndWithIntrinsicBounds: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, value, null)
    }

var TextView.drawableBottomWithIntrinsicBounds: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, value)
    }

var TextView.drawableStartResWithIntrinsicBounds: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        // A resource id of 0 means no drawable, so this clears the top, end and bottom drawables.
        setCompoundDrawablesRelativeWithIntrinsicBounds(value, 0, 0, 0)
    }

var TextView.drawableTopResWithIntrinsicBounds: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, value, 0, 0)
    }

var TextView.drawableEndResWithIntrinsicBounds: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, value, 0)
    }

var TextView.drawableBottomResWithIntrinsicBounds: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, value)
    }

var TextView.drawableAll: Drawable?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        // The same Drawable instance is placed on all four sides.
        setCompoundDrawablesRelative(value, value, value, value)
    }

// endregion


// region View properties

var View.backgroundDrawable: Drawable?
    inline get() = background
    set(value) {
        // setBackgroundDrawable is deprecated in the platform API, so the warning is suppressed
        // here.
        @Suppress("DEPRECATION")
        setBackgroundDrawable(value)
    }

var View.backgroundResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    set(value) {
        setBackgroundResource(value)
    }

var View.backgroundColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the background color of the view.
     */
    set(value) {
        // This takes a packed ARGB color value, not a resource id.
        setBackgroundColor(value)
    }

var View.backgroundColorResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the background color of the view taken from the color resources.
     */
    set(value) {
        setBackgroundColor(color(value))
    }

var View.leftPadding: Int
    inline get() = paddingLeft
    /**
     * Set the padding of the view.
     */
    set(value) {
        // The other three sides are read back first so only the left one changes. These are
        // absolute left and right, not start and end.
        setPadding(value, topPadding, rightPadding, bottomPadding)
    }

var View.topPadding: Int
    inline get() = paddingTop
    /**
     * Set the padding of the view.
     */
    set(value) {
        setPadding(leftPadding, value, rightPadding, bottomPadding)
    }

var View.rightPadding: Int
    inline get() = paddingRight
    /**
     * Set the padding of the view.
     */
    set(value) {
        setPadding(leftPadding, topPadding, value, bottomPadding)
    }

var View.bottomPadding: Int
    inline get() = paddingBottom
    /**
     * Set the padding of the view.
     */
    set(value) {
        setPadding(leftPadding, topPadding, rightPadding, value)
    }

var View.horizontalPadding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the horizontal padding of the view.
     */
    set(value) {
        // Left and right get the same value. For example, 8 gives 8 on each side, and top and
        // bottom are kept.
        setPadding(value, topPadding, value, bottomPadding)
    }

var View.verticalPadding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the vertical padding of the view.
     */
    set(value) {
        setPadding(leftPadding, value, rightPadding, value)
    }

var View.padding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the padding of the view.
     */
    inline set(value) {
        setPadding(value, value, value, value)
    }

// endregion


// region ViewGroup.MarginLayoutParams properties

var ViewGroup.MarginLayoutParams.margin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the margin of the view.
     */
    set(value) {
        // Only this params object is changed. The view uses the new margins on its next layout
        // pass.
        leftMargin = value
        topMargin = value
        rightMargin = value
        bottomMargin = value
    }

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the horizontal margin of the view.
     */
    set(value) {
        leftMargin = value
        rightMargin = value
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set the vertical margin of the view.
     */
    set(value) {
        topMargin = value
        bottomMargin = value
    }

// endregion


// region ImageView properties

var ImageView.imageResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set a drawable as the content of the ImageView.
     */
    set(value) {
        setImageResource(value)
    }

var ImageView.imageBitmap: Bitmap?
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = throwNoGetter()
    /**
     * Set a Bitmap as the content of the ImageView.
     */
    set(value) {
        setImageBitmap(value)
    }

var ImageView.image: Drawable?
    inline get() = drawable
    /**
     * Set a drawable as the content of the ImageView.
     */
    inline set(value) {
        setImageDrawable(value)
    }

// endregion
