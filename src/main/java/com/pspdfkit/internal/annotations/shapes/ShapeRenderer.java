package com.pspdfkit.internal.annotations.shapes;

import static android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.operators.single.SingleNever;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Class that renders a list of {@link Shape}s into its internal bitmap. The size of the bitmap
 * is automatically adjusted to the size of the rendered output.
 */
public final class ShapeRenderer implements Recyclable {

    @NonNull final private Paint paint;
    @Nullable final private Paint fillPaint;
    @NonNull private final Matrix renderMatrix = new Matrix();
    @NonNull private final PriorityScheduler renderScheduler;
    @Nullable private Disposable renderDisposable;
    private boolean isAvailableForDraw = false;
    @Nullable private Bitmap bitmap = null;
    @NonNull private Rect renderedRect = new Rect();
    @NonNull private final Canvas bitmapCanvas = new Canvas();

    public ShapeRenderer(@NonNull Paint paint, @Nullable Paint fillPaint) {
        // The paints are copied, so later changes to the caller's paints cannot affect a render
        // running in the background.
        this.paint = new Paint(paint);
        if(fillPaint != null) {
            this.fillPaint = new Paint(fillPaint);
        } else {
            this.fillPaint = null;
        }
        // Each renderer owns its scheduler, which is shut down in finalize.
        this.renderScheduler = Modules.getThreading().getNewPriorityScheduler("pspdfkit-shape-render", THREAD_PRIORITY_LESS_FAVORABLE);
    }

    @NonNull
    private Single<Bitmap> render(@NonNull final Rect rect, @NonNull final List<? extends Shape> shapesToRender, @NonNull final Matrix transformationMatrix, final float currentScale, long timeoutMs) {
        // An empty list or rect records the rect without drawing. The existing bitmap and
        // isAvailableForDraw are left unchanged.
        if (shapesToRender.size() == 0 || rect.isEmpty()) {
            renderedRect = new Rect(rect);
            return io.reactivex.rxjava3.plugins.RxJavaPlugins.onAssembly(SingleNever.INSTANCE);
        }

        // Disabling is available for draw here and re-enabling it only after we finish rendering
        // will make sure no thread is picking it up while we're still rendering it.
        isAvailableForDraw = false;

        // The rect and list are copied, so the caller can change its own copies while the
        // background render runs.
        final Rect renderRect = new Rect(rect);
        List<? extends Shape> shapesList = new ArrayList<>(shapesToRender);

        renderMatrix.set(transformationMatrix);

        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // Calculate the required bitmap dimensions based on the render area.
                final int requiredSampleSize = getRequiredSampleSize(renderRect);
                // Integer division by a power-of-two sample size. For example, 5000 / 4 gives
                // 1250.
                final int scaledWidth = renderRect.width() / requiredSampleSize;
                final int scaledHeight = renderRect.height() / requiredSampleSize;

                // Prepare a bitmap for rendering.
                Bitmap bitmap = null;
                synchronized (ShapeRenderer.this) {
                    bitmap = ShapeRenderer.this.bitmap;
                    // The old bitmap is reused only when its size matches. Otherwise it is recycled on
                    // this worker thread, which is why isAvailableForDraw also checks isRecycled.
                    if (bitmap == null || bitmap.getWidth() != scaledWidth || bitmap.getHeight() != scaledHeight) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                        bitmapCanvas.setBitmap(bitmap);
                        bitmapCanvas.setMatrix(null);
                    } else {
                        // A reused bitmap still holds the previous output, so it is cleared to
                        // transparent with CLEAR.
                        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        bitmapCanvas.setMatrix(null);
                    }

                    bitmapCanvas.save();

                    if (requiredSampleSize != 1) {
                        final float scale = 1.f / requiredSampleSize;
                        bitmapCanvas.scale(scale, scale);
                    }
                    // The translation comes after the scale, so it is in unscaled units. For example,
                    // with left 100 and sample size 2, x=100 maps to 0 and x=300 maps to 100.
                    bitmapCanvas.translate(-renderRect.left, -renderRect.top);

                    for (Shape shape : shapesList) {
                        // Shapes that are being drawn and not save get ignored.
                        if (shape.getDrawingProgress() == Shape.DrawingProgress.IN_PROGRESS) {
                            continue;
                        }

                        // Each shape gets the current scale and matrix before drawing, since the same
                        // shape may have been drawn under another transform.
                        shape.setCurrentPageScaleAndMatrix(currentScale, renderMatrix);
                        shape.draw(bitmapCanvas, paint, fillPaint);
                    }

                    bitmapCanvas.restore();
                }

                return bitmap;
            }
        }).O1(renderScheduler.priority(5))
                .X(timeoutMs, TimeUnit.MILLISECONDS)
                .h1(AndroidSchedulers.mainThread())
                .m0(bitmap -> {
                    // All shapes in queue has now been drawn and they can be removed.
                    for (Shape shape : shapesList) {
                        // Only DONE shapes become RENDERED. Any other state, such as IN_PROGRESS,
                        // is left as it is.
                        if (shape.getDrawingProgress() == Shape.DrawingProgress.DONE) {
                            shape.setDrawingProgress(Shape.DrawingProgress.RENDERED);
                        }
                    }

                    // The rendered bitmap is now available for draw.
                    ShapeRenderer.this.bitmap = bitmap;
                    // renderedRect is set together with the bitmap, so the pair always describes
                    // the same render.
                    renderedRect = renderRect;
                    isAvailableForDraw = true;
                }).h0(() -> {
                    // Shapes that were not rendered can be drawn again.
                    for (Shape shape : shapesList) {
                        // Shapes that did not reach RENDERED and are not being drawn are set back
                        // to DONE, so a later render picks them up again.
                        if (shape.getDrawingProgress() != Shape.DrawingProgress.RENDERED && shape.getDrawingProgress() != Shape.DrawingProgress.IN_PROGRESS) {
                            shape.setDrawingProgress(Shape.DrawingProgress.DONE);
                        }
                    }
                });
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isAvailableForDraw() {
        // The bitmap may have been recycled by a newer render or by recycle(), so that is checked
        // as well.
        return isAvailableForDraw && bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void recycle() {
        cancelRendering();
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * Cancels rendering request.
     */
    public void cancelRendering() {
        // This is cleared before disposing, so a stale bitmap is not drawn while a new render is
        // pending.
        isAvailableForDraw = false;
        renderDisposable = RxJavaUtils.safelyDispose(renderDisposable);
    }

    /**
     * Calculates required sample size for the specified rect.
     *
     * @param rectToDisplay The rect to be displayed in its resampled size.
     * @return The sample size to use when rendering the resulting bitmap.
     */
    private int getRequiredSampleSize(@NonNull Rect rectToDisplay) {
        // render returns early for empty rects, so no zero-size rect reaches here.
        final int minWidth = DrawingUtils.clampImageWidthToMaximum(rectToDisplay.width(), -1, null);
        final int minHeight = DrawingUtils.clampImageHeightToMaximum(rectToDisplay.height(), -1, null);

        final double widthSampleSize = (float) rectToDisplay.width() / minWidth;
        final double heightSampleSize = (float) rectToDisplay.height() / minHeight;

        // Example: width 5000 clamped to 2048 gives a ratio of about 2.44, ceil gives 3, and
        // rounding up to a power of two gives 4. An unclamped size gives 1.
        return MathUtils.ceilToPowerOf2((int) Math.max(Math.ceil(widthSampleSize), Math.ceil(heightSampleSize)));
    }

    @Override
    public void finalize() throws Throwable {
        // The scheduler thread is shut down only when the renderer is garbage collected.
        renderScheduler.shutdown();
        super.finalize();
    }

    /**
     * @return The rect that has last been rendered.
     */
    @NonNull
    public Rect getRenderedRect() {
        return renderedRect;
    }

    /**
     * Renders a list of {@link Shape}s into its bitmap after a delay. The size of the bitmap
     * is automatically adjusted to fit the {@code renderRect}.
     *
     * @param renderRect               The area of the {@code shapesToRender} list to be drawn.
     * @param shapesToRender           Is a list of {@link Shape}s to draw into annotation bitmap.
     * @param transformationMatrix     The transformation matrix associated with the bitmap.
     * @param currentScale             The current value of scale of the surface where rendering
     *                                 is being done.
     * @param timeoutMs                Time in milliseconds handed to the rendering pipeline.
     * @return The {@link Completable} that will complete after rendering has finished.
     */
    @MainThread
    @NonNull
    public Completable renderDelayed(@NonNull final Rect renderRect, @NonNull final List<? extends Shape> shapesToRender, @NonNull final Matrix transformationMatrix, final float currentScale, long timeoutMs) {
        // Render on a background thread.
        return Completable.create(emitter -> {
            // Any previous render is cancelled first, so only the latest request can complete.
            cancelRendering();
            Single<Bitmap> renderTask = ShapeRenderer.this.render(renderRect, shapesToRender, transformationMatrix, currentScale, timeoutMs);
            SimpleSingleObserver<Bitmap> observer = new SimpleSingleObserver<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    ShapeRenderer.this.renderDisposable = null;
                    // Only complete if neither the observer nor the emitter has been disposed.
                    if (!isDisposed() && !emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    ShapeRenderer.this.renderDisposable = null;
                    if (!isDisposed() && !emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            };
            renderTask.a(observer);
            // The observer is kept, so a later cancelRendering can dispose it.
            ShapeRenderer.this.renderDisposable = observer;
        });
    }

}
