/*
 * Finds which annotations of a page lie under a touch point or inside a rectangle.
 * setTouchableAnnotations supplies the candidates and indexes them by native identifier. Each
 * query keeps the candidates that are rendered, not of an excluded type and attached, and passes
 * them to the document's native hit detector, which filters and sorts them. The native results are
 * mapped back to the Java objects through that index. Point queries cache the last PDF point and
 * its full result under the object's lock, so a repeated query at the same spot skips native work
 * until the candidates change.
 */
package com.pspdfkit.internal.views.page.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.core.NativeConvertersKt;
import com.pspdfkit.internal.jni.NativeAnnotationHitDetectionOptions;
import com.pspdfkit.internal.jni.NativeAnnotationType;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class AnnotationHitDetector {
   @Nullable
   private final InternalPdfDocument document;
   @NonNull
   private List<? extends Annotation> touchableAnnotations;
   /**
    * Maps native annotation identifiers to Java annotations so that native hit results can be
    * turned back into the caller's objects.
    */
   @NonNull
   private final LongSparseArray<Annotation> touchableAnnotationsSparseArray;
   /**
    * Last queried point in PDF coordinates; it and cachedTouchResult are read and written only
    * while holding this object's lock.
    */
   @NonNull
   private final PointF cachedTouchPoint;
   @NonNull
   private final List<Annotation> cachedTouchResult;
   /**
    * Scratch point and rect reused by every point query instead of allocating new ones.
    */
   @NonNull
   private final PointF reusePoint;
   @NonNull
   private final RectF reuseHitRect;
   /**
    * Minimum touch target in view pixels, converted to PDF units on each query.
    */
   private final int minEditableTouchSize;
   @NonNull
   private final EnumSet<AnnotationType> excludedAnnotationTypes;
   private static final ArrayList<NativeAnnotationType> ALL_ANNOTATION_TYPES = new ArrayList<>();

   public AnnotationHitDetector(@NonNull Context context, @Nullable InternalPdfDocument document, @Nullable EnumSet<AnnotationType> excludedAnnotationTypes) {
      // The minimum touch size comes from a dimension resource in pixels.
      this(document, context.getResources().getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size), excludedAnnotationTypes);
   }

   public AnnotationHitDetector(@Nullable InternalPdfDocument document, int minEditableTouchSize, @Nullable EnumSet<AnnotationType> excludedAnnotationTypes) {
      this.touchableAnnotations = Collections.emptyList();
      this.touchableAnnotationsSparseArray = new LongSparseArray<>();
      this.cachedTouchPoint = new PointF();
      this.cachedTouchResult = new ArrayList<>();
      this.reusePoint = new PointF();
      this.reuseHitRect = new RectF();
      this.document = document;
      this.minEditableTouchSize = minEditableTouchSize;
      // A null exclusion set means nothing is excluded; otherwise the set is copied, so later
      // changes to the caller's set have no effect here.
      if (excludedAnnotationTypes == null) {
         this.excludedAnnotationTypes = EnumSet.noneOf(AnnotationType.class);
      } else {
         this.excludedAnnotationTypes = EnumSet.copyOf(excludedAnnotationTypes);
      }

   }

   public boolean isRendered(@NonNull Annotation annotation) {
      return !this.excludedAnnotationTypes.contains(annotation.getType()) && PresentationUtils.isAnnotationRendered(annotation);
   }

   @Nullable
   public List<Annotation> getAllMembersOfGroup(@Nullable String groupName) {
      if (groupName == null) {
         return null;
      } else {
         List<Annotation> usableAnnotations = this.getUsableAnnotations();
         List<Annotation> annotations = new ArrayList<>(usableAnnotations.size());

         for (Annotation annotation : usableAnnotations) {
            if (groupName.equals(annotation.getGroup())) {
               annotations.add(annotation);
            }
         }

         // A group of exactly one annotation is reported as null, like no group, while no match at
         // all yields an empty list.
         if (annotations.size() == 1) {
            annotations = null;
         }

         return annotations;
      }
   }

   @Nullable
   public List<Annotation> getAllMembersOfGroup(@Nullable Annotation annotation) {
      return annotation == null ? null : this.getAllMembersOfGroup(annotation.getGroup());
   }

   @Nullable
   public Annotation getTouchedAnnotation(@NonNull MotionEvent event, @NonNull Matrix pdfToViewTransformation) {
      // Uses the single-result form, so the list holds at most one annotation, and the first
      // element is taken from it.
      return Utilities.firstOrNull(this.getTouchedAnnotations(event.getX(), event.getY(), pdfToViewTransformation, false));
   }

   @NonNull
   public List<Annotation> getTouchedAnnotations(@NonNull MotionEvent event, @NonNull Matrix pdfToViewTransformation) {
      return this.getTouchedAnnotations(event.getX(), event.getY(), pdfToViewTransformation, true);
   }

   @NonNull
   public List<Annotation> getTouchedAnnotations(float touchPointX, float touchPointY, @NonNull Matrix pdfToViewTransformation, boolean multipleresult) {
      // With no candidates or no document there is nothing to test, so the result is empty.
      if (!this.touchTargetsAvailable()) {
         return Collections.emptyList();
      } else {
         this.reusePoint.set(touchPointX, touchPointY);
         TransformationUtils.convertViewPointToPdfPoint(this.reusePoint, pdfToViewTransformation);
         // The touch becomes a 1×1 rect in PDF units; the native detector widens hits by the
         // minimum touch size.
         this.reuseHitRect.set(this.reusePoint.x, this.reusePoint.y, this.reusePoint.x + 1.0F, this.reusePoint.y + 1.0F);

         synchronized (this) {
            // A query at exactly the same PDF point reuses the cached result.
            if (this.cachedTouchPoint.equals(this.reusePoint)) {
               return this.createResult(this.cachedTouchResult, multipleresult);
            }
         }

         // The native query runs outside the lock; only the cache update below is synchronized.
         float transformedTouchSize = this.getTransformedTouchSize(pdfToViewTransformation);
         List<Annotation> newTouchResult = this.getTouchedAnnotationsFromPdfRect(this.reuseHitRect, transformedTouchSize);
         List<Annotation> result;

         synchronized (this) {
            // The full result list is cached, so a later multi-result query at the same point can
            // still be served after a single-result one.
            this.cachedTouchPoint.set(this.reusePoint);
            this.cachedTouchResult.clear();
            this.cachedTouchResult.addAll(newTouchResult);
            result = this.createResult(this.cachedTouchResult, multipleresult);
         }

         return result;
      }
   }

   private float getTransformedTouchSize(Matrix pdfToViewTransformation) {
      // Scales the pixel touch size to PDF units, e.g. 48 px with a transformation that scales by
      // 2 gives 24 units.
      return TransformationUtils.convertViewSizeToPdfSize((float)this.minEditableTouchSize, pdfToViewTransformation);
   }

   @NonNull
   public List<Annotation> getTouchedAnnotationsForRectangle(@NonNull RectF rect) {
      // Rectangle queries use a minimum hit size of 0 and bypass the point cache.
      return !this.touchTargetsAvailable() ? Collections.emptyList() : this.getTouchedAnnotationsFromPdfRect(rect, 0.0F);
   }

   @NonNull
   public List<Annotation> getTouchedAnnotations(@NonNull RectF rect, @NonNull Matrix pdfToViewTransformation) {
      return !this.touchTargetsAvailable() ? Collections.emptyList() : this.getTouchedAnnotationsFromPdfRect(rect, this.getTransformedTouchSize(pdfToViewTransformation));
   }

   public void setTouchableAnnotations(@NonNull List<? extends Annotation> newTouchableAnnotations) {
      // The list is kept by reference, not copied.
      this.touchableAnnotations = newTouchableAnnotations;

      for (Annotation annotation : newTouchableAnnotations) {
         if (annotation.getInternal().getNativeAnnotation() != null) {
            this.touchableAnnotationsSparseArray.put(annotation.getInternal().getNativeAnnotation().getIdentifier(), annotation);
         }
      }

      synchronized (this) {
         // Clears the point cache, because a result computed for the old candidates would
         // otherwise be returned for the same point.
         this.cachedTouchPoint.set(0.0F, 0.0F);
         this.cachedTouchResult.clear();
      }

   }

   @NonNull
   private List<Annotation> getTouchedAnnotationsFromPdfRect(RectF rect, float minimumHitRectSize) {
      List<Annotation> usableAnnotations = this.getUsableAnnotations();
      // document is non-null here because every caller first checks touchTargetsAvailable; an
      // empty usable list returns before any native call.
      return usableAnnotations.isEmpty() ? Collections.emptyList() : NativeConvertersKt.nativeAnnotationPagerToAnnotationList(this.document.getPdfObjectsHitDetector().filterAndSortAnnotationsAtPdfRect(NativeConvertersKt.annotationListToNativeAnnotationPager(usableAnnotations), rect, new NativeAnnotationHitDetectionOptions(ALL_ANNOTATION_TYPES, minimumHitRectSize, true)), this.touchableAnnotationsSparseArray);
   }

   private boolean touchTargetsAvailable() {
      return !this.touchableAnnotations.isEmpty() && this.document != null;
   }

   private List<Annotation> getUsableAnnotations() {
      List<Annotation> annotations = new ArrayList<>(this.touchableAnnotations.size());

      for (Annotation annotation : this.touchableAnnotations) {
         // Annotations that are not attached are left out even when rendered.
         if (this.isRendered(annotation) && annotation.isAttached()) {
            annotations.add(annotation);
         }
      }

      return annotations;
   }

   @NonNull
   private List<Annotation> createResult(@NonNull List<Annotation> touchResult, boolean multipleResult) {
      if (multipleResult) {
         // A copy is returned so callers cannot change the cached list.
         return new ArrayList<>(touchResult);
      } else {
         return touchResult.size() != 0 ? Collections.singletonList(touchResult.get(0)) : Collections.emptyList();
      }
   }
}
