/*
 * Adds photos taken with the camera as image stamp annotations on a page, reusing the inherited
 * image-stamp flow and changing only the image source, the tool identity and the cleanup.
 * startImagePicker opens camera capture through the inherited picker when one is set. Once a stamp
 * has been made from the returned image, its temporary file is deleted.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class CameraImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    private static final String FRAGMENT_TAG_PREFIX = "com.pspdfkit.ui.CameraImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public CameraImageStampAnnotationModeHandler(
        final @NonNull AnnotationCreationSpecialModeHandler handler,
        final @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @Override
    public String getFragmentTag() {
        // Appending the page index gives each page its own tag, so pickers for different pages
        // don't share a fragment; on page 3 the tag is the prefix followed by "3".
        return FRAGMENT_TAG_PREFIX + pageIndex;
    }

    @Override
    public @NonNull AnnotationTool getAnnotationTool() {
        return AnnotationTool.CAMERA;
    }

    @Override
    public @NonNull PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.CAMERA_ANNOTATIONS;
    }

    @Override
    public void startImagePicker() {
        // Without a picker the call does nothing, so no capture starts.
        if (imagePicker != null) {
            imagePicker.startImageCapture();
        }
    }

    @Override
    public void onStampCreatedFromImage(@NonNull final Uri uri) {
        // Image capture has created a temporary file that needs to be deleted when image is processed.
        ImagePicker.deleteTemporaryFile(context, uri);
    }
}
