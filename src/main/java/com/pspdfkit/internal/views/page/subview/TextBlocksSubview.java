/*
 * Debug overlay that outlines each text rectangle of the bound page in red. loadTextBlocks
 * requires a bound page state; it reads the page's text rects from the document and wraps each in
 * a TextBlock. Its success callback swaps in the new list, maps every block into view coordinates
 * and schedules a redraw. updateView remaps the blocks from the page view's current PDF-to-view
 * matrix, draw strokes them, and recycle cancels a pending load and drops the blocks.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class TextBlocksSubview extends PageView.Subview {
    private static final String LOG_TAG = "PSPDF.TextBlocksSubview";

    /**
     * Shared by every instance and configured once in the static block as a red, stroke-only
     * paint.
     */
    @NonNull
    private static final Paint debugPaint = new Paint();

    /**
     * Replaced from the page view in updateView and read by each TextBlock when it maps its rect.
     */
    @NonNull
    private Matrix pageToViewMatrix = new Matrix();

    /**
     * An empty list means nothing is loaded, and draw and updateView both return early in that
     * case; a successful load replaces the list with a new one.
     */
    @NonNull
    private List<TextBlock> pageTextBlocks = new ArrayList<>();

    @Nullable
    private Disposable textBlocksDisposable;

    /**
     * Pairs a text rect in PDF page coordinates with its view-space rectangle; the constructor
     * only allocates the draw rect, so it stays empty until updateView runs.
     */
    public class TextBlock {
        private final RectF pageTextBlock;
        private final RectF pageTextBlockDrawRect;

        public TextBlock(RectF pageTextBlock) {
            this.pageTextBlock = pageTextBlock;
            this.pageTextBlockDrawRect = new RectF();
        }

        private void draw(Canvas canvas) {
            canvas.drawRect(pageTextBlockDrawRect, debugPaint);
        }

        private void updateView() {
            TransformationUtils.convertPdfRectToViewRect(pageTextBlock, pageTextBlockDrawRect, pageToViewMatrix);
        }
    }

    static {
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    public TextBlocksSubview(@NonNull PageView pageView) {
        super(pageView);
    }

    /**
     * Deferred so that document.getPageTextRects runs when the chain is subscribed, not when the
     * Observable is built in loadTextBlocks.
     */
    private static Observable<RectF> getPageTextBlocks(@NonNull InternalPdfDocument document, @IntRange(from = 0) int page) {
        return Observable.defer(() -> Observable.fromIterable(document.getPageTextRects(page)));
    }

    /**
     * Returns false when there are no blocks, and true after stroking each block's view rect.
     */
    @Override
    public boolean draw(Canvas canvas) {
        if (pageTextBlocks.isEmpty()) {
            return false;
        }

        for (TextBlock textBlock : pageTextBlocks) {
            textBlock.draw(canvas);
        }
        return true;
    }

    /**
     * Throws IllegalStateException when no page state is bound. Otherwise it clears the current
     * blocks and disposes any earlier load before starting a new one, so an old result does not
     * replace the new one.
     */
    public void loadTextBlocks() {
        if (state == null) {
            throw new IllegalStateException("Trying to load text blocks in TextBlocksSubview " +
                    "while the State is not initialized, meaning that the view was never bound to " +
                    "the page, or already recycled.");
        }

        pageTextBlocks.clear();

        RxJavaUtils.safelyDispose(textBlocksDisposable);
        textBlocksDisposable = getPageTextBlocks(state.getDocument(), state.getPageIndex())
                .B7(16)
                .P0((rectFS) -> {
                    // Converts one batch of rects into TextBlocks whose view rects are still
                    // empty.
                    ArrayList<TextBlock> textBlocks = new ArrayList<>();
                    for (RectF textBlock : rectFS) {
                        textBlocks.add(new TextBlock(textBlock));
                    }
                    return textBlocks;
                })
                .O1(state.getDocument().getMetadataScheduler(3))
                .h1(AndroidSchedulers.mainThread())
                .L1((textBlocks) -> {
                    // The list is assigned before updateView, which returns early on an empty
                    // list, so the new blocks get their view rects before the redraw posted next.
                    pageTextBlocks = textBlocks;
                    updateView();
                    ViewCompat.postInvalidateOnAnimation(pageView);
                }, (throwable) -> {
                    // On failure the error is logged and the overlay stays empty.
                    PdfLog.e(TextBlocksSubview.LOG_TAG, throwable, "Could not load text information of a page.");
                    pageTextBlocks.clear();
                });
    }

    @Override
    public void recycle() {
        super.recycle();

        textBlocksDisposable = RxJavaUtils.safelyDispose(textBlocksDisposable);
        pageTextBlocks.clear();
    }

    /**
     * Reads the matrix fresh on each call, so the blocks follow any change to the page view's
     * transformation since the last call.
     */
    @Override
    public void updateView() {
        if (pageTextBlocks.isEmpty()) {
            return;
        }

        pageToViewMatrix = pageView.getPdfToPageViewTransformation();
        for (TextBlock textBlock : pageTextBlocks) {
            textBlock.updateView();
        }
    }
}
