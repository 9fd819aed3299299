/*
 * Wraps an AnnotationHitDetector and narrows its results. An annotation is kept only if it passes
 * the optional caller filter and is rendered. Unless the caller also asks for non-editable ones,
 * its type must be in the editable set, and it must count as editable and be attached. Each query
 * delegates to the wrapped detector and filters its list in order, so the detector's hit order is
 * kept.
 */
package com.pspdfkit.internal.views.page.helpers;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EditableAnnotationHitDetector {
   @Nullable
   private AnnotationFilter annotationFilter;
   /**
    * Starts as all types; replaced wholesale by setEditableAnnotationTypes.
    */
   @NonNull
   private EnumSet<AnnotationType> editableAnnotationTypes;
   @NonNull
   private final AnnotationHitDetector hitDetector;

   public EditableAnnotationHitDetector(@NonNull AnnotationHitDetector hitDetector) {
      this.editableAnnotationTypes = EnumSet.allOf(AnnotationType.class);
      this.hitDetector = hitDetector;
   }

   public boolean isRendered(@NonNull Annotation annotation) {
      return this.hitDetector.isRendered(annotation);
   }

   public boolean isEditable(@NonNull Annotation annotation) {
      // All three must hold: the type is in the editable set, the presentation rules allow
      // editing, and the annotation is attached.
      return this.isEditable(annotation.getType()) && PresentationUtils.isAnnotationEditable(annotation) && annotation.isAttached();
   }

   @Nullable
   public List<Annotation> getAllMembersOfGroup(@Nullable String groupName) {
      return this.hitDetector.getAllMembersOfGroup(groupName);
   }

   @Nullable
   public List<Annotation> getAllMembersOfGroup(@Nullable Annotation annotation) {
      return annotation == null ? null : this.getAllMembersOfGroup(annotation.getGroup());
   }

   @Nullable
   public Annotation getTouchedAnnotation(@NonNull MotionEvent event, @NonNull Matrix pdfToViewTransformation, boolean includeNonEditableAnnotations) {
      // Asks for every hit rather than one, so a lower annotation is returned when the topmost one
      // fails the filter.
      for (Annotation annotation : this.hitDetector.getTouchedAnnotations(event, pdfToViewTransformation)) {
         if (this.filterAnnotation(annotation, includeNonEditableAnnotations)) {
            return annotation;
         }
      }

      return null;
   }

   @NonNull
   public List<Annotation> getTouchedAnnotations(@NonNull MotionEvent event, @NonNull Matrix pdfToViewTransformation, boolean includeNonEditableAnnotations) {
      // Each query returns a new list, so filtering never changes the wrapped detector's cache.
      List<Annotation> allAnnotations = this.hitDetector.getTouchedAnnotations(event, pdfToViewTransformation);
      List<Annotation> annotations = new ArrayList<>(allAnnotations.size());

      for (Annotation annotation : allAnnotations) {
         if (this.filterAnnotation(annotation, includeNonEditableAnnotations)) {
            annotations.add(annotation);
         }
      }

      return annotations;
   }

   @NonNull
   public List<Annotation> getTouchedAnnotationsForRectangle(@NonNull RectF bounds, boolean includeNonEditableAnnotations) {
      List<Annotation> allAnnotations = this.hitDetector.getTouchedAnnotationsForRectangle(bounds);
      List<Annotation> filteredAnnotations = new ArrayList<>(allAnnotations.size());

      for (Annotation annotation : allAnnotations) {
         if (this.filterAnnotation(annotation, includeNonEditableAnnotations)) {
            filteredAnnotations.add(annotation);
         }
      }

      return filteredAnnotations;
   }

   @NonNull
   public List<Annotation> getTouchedAnnotations(@NonNull RectF bounds, @NonNull Matrix pdfToViewTransformation, boolean includeNonEditableAnnotations) {
      List<Annotation> allAnnotations = this.hitDetector.getTouchedAnnotations(bounds, pdfToViewTransformation);
      List<Annotation> filteredAnnotations = new ArrayList<>(allAnnotations.size());

      for (Annotation annotation : allAnnotations) {
         if (this.filterAnnotation(annotation, includeNonEditableAnnotations)) {
            filteredAnnotations.add(annotation);
         }
      }

      return filteredAnnotations;
   }

   public void setAnnotationFilter(@Nullable AnnotationFilter annotationFilter) {
      this.annotationFilter = annotationFilter;
   }

   public void setEditableAnnotationTypes(@NonNull EnumSet<AnnotationType> types) {
      // Stored by reference, so later changes to the caller's set take effect here.
      this.editableAnnotationTypes = types;
   }

   private boolean isEditable(@NonNull AnnotationType annotationType) {
      return this.editableAnnotationTypes.contains(annotationType);
   }

   private boolean filterAnnotation(@NonNull Annotation annotation, boolean includeNonEditableAnnotations) {
      // Checks run in order and stop at the first failure: the caller filter first, then
      // rendering, then editability unless non-editable results are allowed.
      return (this.annotationFilter == null || this.annotationFilter.filter(annotation)) && this.isRendered(annotation) && (includeNonEditableAnnotations || this.isEditable(annotation));
   }

   /**
    * Return true to keep an annotation in the results and false to drop it.
    */
   public interface AnnotationFilter {
      boolean filter(@NonNull Annotation annotation);
   }
}
