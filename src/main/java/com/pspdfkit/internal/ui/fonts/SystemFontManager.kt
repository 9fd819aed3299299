package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.RxJavaUtils
import io.reactivex.rxjava3.core.Maybe
import java.io.File

/**
 * Retrieves a font family name from the font file, assuming a certain name formatting.
 *
 * [fontFile] a java.io.File to get family name from.
 *
 * returns a String containing family name of given font file.
 */
internal fun getFontFamilyName(fontFile: File): String {
    // Worked example: Roboto-Bold.ttf gives Roboto; a name without a dash is returned whole.
    return getFontName(fontFile).substringBefore("-")
}

/**
 * Retrieves a fully formatted font name from the font file, assuming a certain format.
 *
 * [fontFile] a java.io.File to get name from.
 *
 * returns a String containing name of given font file.
 */
internal fun getFontName(fontFile: File): String {
    return fontFile.nameWithoutExtension
}

/**
 * Resolves the typeface for an annotation.
 */
fun SystemFontManager.resolveTypefaceForAnnotation(annotation: FreeTextAnnotation?): Maybe<Typeface> {
    // Fallback for every early return: the default annotation font's typeface, or empty if it has
    // none.
    var default: Maybe<Typeface> = defaultAnnotationFont.flatMapMaybe { RxJavaUtils.maybeOfNullable(it.defaultTypeface); }
    if (annotation == null) {
        return default
    }
    val fontName = annotation.fontName
    if (fontName == null) {
        return default
    }
    val definition = getFontByName(fontName)
    if (definition == null) {
        return default
    }
    // The requested name is the family itself, so use the family typeface, falling back to the
    // annotation default when it is null.
    if (definition.name == fontName) {
        default = RxJavaUtils.maybeOfNullable(definition.defaultTypeface).switchIfEmpty(default)
        return default
    }
    // Look for the specific font file matching the requested font name.
    for (file in definition.fontFiles) {
        // Compares the full name without extension, e.g. Roboto-Bold from Roboto-Bold.ttf.
        if (getFontName(file) == annotation.fontName) {
            val m = Maybe.fromCallable { Typeface.createFromFile(file); }
            if (m != null) {
                // The file is only read when subscribed, on the I/O scheduler.
                return m.subscribeOn(Modules.getThreading().getIoScheduler(5))
            }
            break
        }
    }
    return default
}
