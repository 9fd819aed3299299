/*
 * Prepares stamp annotations for syncing through Instant. Before a native annotation is attached,
 * the stamp's title and its property 4000 are copied onto it. Before properties are synced, a
 * bitmap stamp whose resource is not yet an InstantAnnotationBitmapResource has that resource
 * wrapped using the asset provider. Stamps that lack a bitmap or a resource are rejected with
 * UnsupportedOperationException.
 */
package com.pspdfkit.instant.internal.annotations

import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.instant.internal.annotations.resources.InstantAnnotationBitmapResource
import com.pspdfkit.instant.internal.assets.InstantAssetProvider
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.annotations.resources.AnnotationBitmapResource
import com.pspdfkit.internal.jni.NativeAnnotation

fun beforeAttachingNativeAnnotation(
    stampAnnotation: StampAnnotation,
    annotationProvider: AnnotationProviderImpl,
    nativeAnnotation: NativeAnnotation
) {
    // Copy the stamp title (property 6002) and property 4000 to the native annotation.
    val annotationPrivT = stampAnnotation.title
    val customStampTitle = stampAnnotation.internal.properties.getString(4000)

    // If either value is set, both keys are put into the map, even when one of them is null.
    if (annotationPrivT == null && customStampTitle == null) {
        // No need to propagate anything.
        return
    }

    val properties = AnnotationPropertyMap()
    properties.put(6002, annotationPrivT)
    properties.put(4000, customStampTitle)

    properties.syncPropertiesToNativeAnnotation(annotationProvider, nativeAnnotation)
}

/**
 * Replaces the stamp's resource with an Instant bitmap resource built from it and the asset
 * provider.
 */
fun injectInstantBitmapResource(stampAnnotation: StampAnnotation, assetProvider: InstantAssetProvider) {
    val annotationResource = stampAnnotation.internal.annotationResource
    if (!stampAnnotation.hasBitmap() || annotationResource == null) {
        throw UnsupportedOperationException(
            "Instant does not support standard stamps, only image stamps are supported.",
        )
    }
    // Precondition: the resource of a bitmap stamp must be an AnnotationBitmapResource, or the
    // cast throws ClassCastException.
    val instantAnnotationResource =
        InstantAnnotationBitmapResource.fromAnnotationBitmapResource(
            annotationResource as AnnotationBitmapResource,
            assetProvider,
        )
    stampAnnotation.internal.annotationResource = instantAnnotationResource
}

/**
 * Returns true only when it replaced the resource. A second call on the same stamp finds an
 * InstantAnnotationBitmapResource and returns false.
 */
fun onBeforeSyncPropertiesToNativeAnnotation(
    stampAnnotation: StampAnnotation,
    assetProvider: InstantAssetProvider
): Boolean {
    // Bitmap resources must be converted to InstantAnnotationBitmapResources before being synced.
    if (stampAnnotation.hasBitmap() &&
            stampAnnotation.internal.annotationResource !is InstantAnnotationBitmapResource) {
        injectInstantBitmapResource(stampAnnotation, assetProvider)
        return true
    }
    return false
}
