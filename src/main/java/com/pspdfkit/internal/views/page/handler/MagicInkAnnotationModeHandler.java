/*
 * Extends ink drawing so that a finished ink stroke can be replaced by a recognised shape
 * annotation. After an ink annotation is finalized, created or saved, its points are merged and
 * run through the shape detector on a background scheduler. Low-confidence results, curves,
 * unmatched strokes and shapes that can't be transformed or edited are dropped. An accepted shape
 * takes the ink's fill, alpha and border, and on the main thread the ink is swapped for the shape
 * in one compound edit. A new touch down disposes the pending detection stored for the last ink
 * annotation, so drawing again within the delay keeps the ink.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTemplateIdentifier;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTransformer;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeEmpty;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class MagicInkAnnotationModeHandler extends InkAnnotationModeHandler {

  /**
   * The detection result is held this long before it is applied, which leaves a window in which
   * onTouchDown can cancel the stored detection.
   */
  private static final int SHAPE_DETECTION_DELAY_MS = 300;

  private final String LOG_TAG = "PSPDF.MagicInkAnnotMHan";

  // Minimum match confidence a detected shape needs before the ink annotation is replaced by a
  // shape annotation.
  private final float REPLACEMENT_THRESHOLD = 75f;

  /**
   * Only the detection started through performLastInkShapeDetection is kept here, and that is the
   * one that touch down and later runs cancel.
   */
  @Nullable private Disposable lastInkShapeDetectionDisposable;

  public MagicInkAnnotationModeHandler(
      @NonNull final AnnotationCreationSpecialModeHandler handler,
      @NonNull final AnnotationToolVariant toolVariant) {
    super(handler, toolVariant);
  }

  @NonNull
  @Override
  public AnnotationTool getAnnotationTool() {
    return AnnotationTool.MAGIC_INK;
  }

  @NonNull
  @Override
  public PageModeHandlerType getPageModeHandlerType() {
    return PageModeHandlerType.MAGIC_INK_ANNOTATIONS;
  }

  @Override
  public void onTouchDown(final float downX, final float downY) {
    // Cancelling first means that a new stroke started within the delay stops the previous ink
    // from being turned into a shape.
    cancelLastInkShapeDetection();
    super.onTouchDown(downX, downY);
  }

  @Override
  public void onAnnotationCreated(@NonNull final Annotation createdAnnotation) {
    super.onAnnotationCreated(createdAnnotation);
    performLastInkShapeDetection();
  }

  @Override
  public void onInkAnnotationFinalized(@NonNull final InkAnnotation finalizedInkAnnotation) {
    super.onInkAnnotationFinalized(finalizedInkAnnotation);
    performShapeDetection(finalizedInkAnnotation);
  }

  @Override
  public void saveAnnotations() {
    super.saveAnnotations();
    // Saving also starts detection for lastInkAnnotation, after any detection still pending has
    // been cancelled.
    performLastInkShapeDetection();
  }

  private void applyPropertiesToAnnotation(
      @NonNull InkAnnotation inkAnnotation, @NonNull ShapeAnnotation shapeAnnotation) {
    shapeAnnotation.setFillColor(inkAnnotation.getFillColor());
    shapeAnnotation.setAlpha(inkAnnotation.getAlpha());
    shapeAnnotation.setBorderWidth(inkAnnotation.getBorderWidth());
    shapeAnnotation.setBorderColor(inkAnnotation.getBorderColor());
  }

  private void performLastInkShapeDetection() {
    cancelLastInkShapeDetection();
    // With no ink annotation tracked there is nothing to transform, and the field stays as the
    // cancel left it.
    if (lastInkAnnotation == null) {
      return;
    }

    lastInkShapeDetectionDisposable = performShapeDetection(lastInkAnnotation);
  }

  @Nullable
  private Disposable performShapeDetection(
      @NonNull final InkAnnotation inkAnnotation) {
    final List<List<PointF>> points = inkAnnotation.getLines();
    if (points.isEmpty()) {
      return null;
    }
    // Only the first line is checked: a first stroke with zero or one point gets no detection, and
    // the method returns a null disposable.
    if (points.get(0).size() < 2) {
      return null;
    }

    return Single
        .fromCallable(
            () -> {
              // All lines are flattened in order into one list, so an ink made of several strokes
              // is matched as a single point sequence.
              final List<PointF> pointList = new ArrayList<>();

              for (List<PointF> pointF : points) {
                pointList.addAll(pointF);
              }

              return Modules.getShapeDetector().detectShape(pointList);
            })
        .delay(SHAPE_DETECTION_DELAY_MS, TimeUnit.MILLISECONDS)
        .subscribeOn(Modules.getThreading().getIoScheduler(5))
        .flatMapMaybe(
            result -> {
              // An empty Maybe skips the success callback and completes silently, so the ink stays
              // unchanged. For example, a match with confidence 74.9 is rejected whatever its
              // template.
              if (result.getMatchConfidence() < REPLACEMENT_THRESHOLD
                  || result.getTemplateIdentifier() == ShapeTemplateIdentifier.CURVE
                  || result.getTemplateIdentifier() == ShapeTemplateIdentifier.NO_TEMPLATE) {
                return RxJavaPlugins.onAssembly((Maybe<ShapeAnnotation>) (Maybe<?>) MaybeEmpty.INSTANCE);
              }

              ShapeAnnotation shape =
                  ShapeTransformer.transformInkAnnotation(
                      inkAnnotation, result.getTemplateIdentifier());

              // The shape is used only if the transformer produced one and the configuration
              // allows editing it; otherwise the ink stays.
              if (shape != null
                  && Modules.getFeatures()
                      .canEditAnnotation(handler.getConfiguration(), shape)) {
                return Maybe.just(shape);
              } else {
                return RxJavaPlugins.onAssembly((Maybe<ShapeAnnotation>) (Maybe<?>) MaybeEmpty.INSTANCE);
              }
            })
        .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
        .subscribe(
            shapeAnnotation -> {
              // This runs on the main looper because of the observeOn above. The ink's styling is
              // copied before the shape is added, so the shape shows the same colors, alpha and
              // width.
              applyPropertiesToAnnotation(inkAnnotation, shapeAnnotation);
              AnnotationProviderImpl annotationProvider = document.getAnnotationProvider();
              // Removing the ink and adding the shape are grouped into one compound edit, and only
              // then is the fragment told that the shape changed.
              annotationProvider.createCompoundEditForAction(
                  () -> {
                    annotationProvider.removeAnnotationFromPage(inkAnnotation);
                    annotationProvider.addAnnotationToPage(shapeAnnotation);
                    handler.getFragment().notifyAnnotationHasChanged(shapeAnnotation);
                  });
            },
            error ->
                PdfLog.e(
                    LOG_TAG,
                    error,
                    "Could not perform magic ink transformation"),
            Functions.EMPTY_ACTION);
  }

  private void cancelLastInkShapeDetection() {
    // Disposing stops a detection whose delay has not yet elapsed; the field is then reassigned
    // with the result of safelyDispose.
    lastInkShapeDetectionDisposable = RxJavaUtils.safelyDispose(lastInkShapeDetectionDisposable);
  }
}
