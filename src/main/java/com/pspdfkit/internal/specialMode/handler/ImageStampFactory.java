package com.pspdfkit.internal.specialMode.handler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.bitmap.BitmapData;
import com.pspdfkit.internal.utilities.bitmap.BitmapUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Single;

/**
 * Creates {@link StampAnnotation}s from image URI.
 */
public class ImageStampFactory {

    private static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32f;
    private static final float DEFAULT_STAMP_ANNOTATION_PDF_SIZE = 250f;
    private final Context context;
    private final float minStampWidth = MIN_STAMP_ANNOTATION_PDF_SIZE;
    private final float minStampHeight = MIN_STAMP_ANNOTATION_PDF_SIZE;
    private boolean keepAspectRatio = true;
    private float stampWidth = DEFAULT_STAMP_ANNOTATION_PDF_SIZE;
    private float stampHeight = DEFAULT_STAMP_ANNOTATION_PDF_SIZE;

    public ImageStampFactory(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Takes the {@link BitmapData} and returns a {@link StampAnnotation} for the given position.
     *
     * @param documentPoint The point where the stamp annotation will be added. Note that the annotation is centered around this point.
     * @return The stamp annotation.
     */
    @NonNull
    public StampAnnotation createStampAnnotation(@NonNull final PdfDocument document, final int pageIndex, @NonNull final PointF documentPoint, @NonNull BitmapData bitmapData) {
        final Size documentSize = document.getPageSize(pageIndex);
        float targetWidth = stampWidth;
        float targetHeight = stampHeight;

        if (keepAspectRatio) {
            // Keep the aspect ratio of the image.
            final float bitmapWidth = bitmapData.getWidth();
            final float bitmapHeight = bitmapData.getHeight();
            // Refitting happens only when the box and image ratios differ. For example, a 1000×500
            // image with the default 250 box becomes 250×125.
            if (!MathUtils.equal(targetWidth / targetHeight, bitmapWidth / bitmapHeight)) {
                final RectF fittedRect = DrawingUtils.fitRectInRect(new RectF(0, 0, targetWidth, targetHeight),
                        new RectF(0, 0, bitmapWidth, bitmapHeight));
                targetWidth = fittedRect.width();
                targetHeight = fittedRect.height();
            }
        }

        // Each side is kept between 32 PDF units and the page size, so tiny images stay visible
        // and large ones never exceed the page.
        targetWidth = MathUtils.clamp(targetWidth, minStampWidth, documentSize.width);
        targetHeight = MathUtils.clamp(targetHeight, minStampHeight, documentSize.height);

        // Build the bounding box so the StampAnnotation is centered around the given point.
        RectF boundingBox = DrawingUtils.createPdfRectAroundPoint(documentPoint.x, documentPoint.y, targetWidth, targetHeight);
        // The page rect is given as top = page height and bottom = 0 because PDF y grows upward.
        // This shifts a stamp placed near an edge back inside the page.
        DrawingUtils.clampPdfRectToRect(boundingBox, new RectF(0, documentSize.height, documentSize.width, 0));

        final StampAnnotation stampAnnotation = new StampAnnotation(pageIndex, boundingBox, bitmapData.getData());
        // The PDF rect has top above bottom, so its height() is negative; negating it passes the
        // positive unrotated size along with rotation 0.
        stampAnnotation.setRotation(0, new Size(boundingBox.width(), -boundingBox.height()));
        return stampAnnotation;
    }

    /**
     * Creates a stamp annotation from an image at the given URI for the specified point on the specified page when available.
     *
     * @param document      The document the stamp will be created for.
     * @param pageIndex     The page index of the page where the stamp annotation will be placed.
     * @param documentPoint The point inside the page where the stamp annotation will be placed.
     * @param imageSource   The location of the image which should be used for the image stamp annotation.
     */
    @NonNull
    public Single<StampAnnotation> createStampAnnotationAsync(@NonNull final PdfDocument document, final int pageIndex, @NonNull final PointF documentPoint, @NonNull Uri imageSource) {
        // Decoding runs asynchronously, and the stamp is built from the decoded bitmap as it is
        // emitted.
        return BitmapUtils.readBitmapAsync(context, imageSource)
                .P0(bitmapData -> createStampAnnotation(document, pageIndex, documentPoint, bitmapData));
    }

    /**
     * Configures a fixed size of the image stamp annotation which will be added to the document. Note that the aspect ratio of the image is not kept.
     *
     * @param stampWidth  The new stamp width in PDF user space coordinates.
     * @param stampHeight The new stamp height in PDF user space coordinates.
     * @return The current factory instance.
     */
    @NonNull
    public ImageStampFactory withStampSize(final float stampWidth, final float stampHeight) {
        this.stampWidth = stampWidth;
        this.stampHeight = stampHeight;
        // Both overloads set all three fields, so the last call wins. Here the image may be
        // stretched to the exact size.
        keepAspectRatio = false;
        return this;
    }

    /**
     * Configures the size of the image stamp annotation which will be added to the document.
     *
     * @param maxStampSize The image will be resized to fit within this width and height in PDF user space coordinates.
     * @return The current factory instance.
     */
    @NonNull
    public ImageStampFactory withStampSize(final float maxStampSize) {
        this.stampWidth = maxStampSize;
        this.stampHeight = maxStampSize;
        // The size acts as a bounding square that the image's ratio is fitted into.
        keepAspectRatio = true;
        return this;
    }

}
