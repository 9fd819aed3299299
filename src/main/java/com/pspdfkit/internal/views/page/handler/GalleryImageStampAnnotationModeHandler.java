/*
 * Adds images chosen from the device gallery as image stamp annotations, reusing the inherited
 * image-stamp flow and changing only the image source, the tool identity and the handler type. The
 * picked image is an existing gallery file, so nothing is deleted after the stamp is made, unlike
 * the camera flow, which removes its temporary capture.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class GalleryImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    private static final String FRAGMENT_TAG_PREFIX = "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public GalleryImageStampAnnotationModeHandler(
        final @NonNull AnnotationCreationSpecialModeHandler handler,
        final @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @Override
    public String getFragmentTag() {
        // The page index makes the tag unique per page; on page 0 it is the prefix followed by
        // "0".
        return FRAGMENT_TAG_PREFIX + pageIndex;
    }

    @Override
    public @NonNull AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @Override
    public @NonNull PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.IMAGE_ANNOTATIONS;
    }

    @Override
    public void startImagePicker() {
        // With no picker set, the gallery is not opened and the call has no effect.
        if (imagePicker != null) {
            imagePicker.startImageGallery();
        }
    }

    @Override
    public void onStampCreatedFromImage(@NonNull final Uri uri) {
        // Don't delete anything, image picker used existing file from the gallery.
    }
}
