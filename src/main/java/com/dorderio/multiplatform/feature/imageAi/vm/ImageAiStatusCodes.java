/*
 * Holds a named constant for the HTTP unprocessable-entity status code.
 */
package com.dorderio.multiplatform.feature.imageAi.vm;

public final class ImageAiStatusCodes {

    public static final int HTTP_422_UNPROCESSABLE_ENTITY = 422;
}
