/*
 * Places stamp annotations where the user touches a page while the stamp tool is active.
 * startStampEditor converts the touch into PDF coordinates and stores it. It then creates a stamp
 * directly when exactly one picker item is configured. Otherwise it pushes the items, touch point
 * and page index into the activity-scoped StampPickerViewmodel and shows a StampPickerDialog. The
 * dialog reports back through onStampPicked, which either opens the custom stamp creator or builds
 * an annotation sized and clamped to the page. onEnterMode reattaches a dialog still open for the
 * same page and takes the touch point back from it, so a pick made after that still has a
 * location.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.ui.dialog.stamps.StampData;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerViewmodel;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.List;

/**
 * This class handles stamp annotations.
 */
public class StampAnnotationModeHandler extends BaseStampAnnotationModeHandler implements StampPickerDialog.StampPickerDialogListener {

    /**
     * Title given to the custom stamp template built in onStampPicked.
     */
    private static final String EMPTY = "";

    @NonNull
    private final AnnotationConfigurationRegistry annotationConfiguration;
    @Nullable
    private StampPickerDialog stampPickerDialog;
    /**
     * Touch location in PDF coordinates, set by startStampEditor or restored in onEnterMode; while
     * it is null, a non-custom pick creates nothing.
     */
    @Nullable
    private PointF touchPoint;
    /**
     * Obtained through ViewModelProvider on the activity, so every handler created in the same
     * activity gets the same instance.
     */
    private final StampPickerViewmodel stampPickerViewmodel;

    /**
     * Creates a new instance of the stamp annotation handler.
     *
     * @param handler The handler managing this mode.
     * @param annotationToolVariant The tool variant that should be used with stamp annotations.
     */
    public StampAnnotationModeHandler(
            @NonNull final AnnotationCreationSpecialModeHandler handler,
            @NonNull final AnnotationToolVariant annotationToolVariant) {
        super(handler, annotationToolVariant);
        this.annotationConfiguration = handler.getFragment().getAnnotationConfiguration();
        // Requires context to be a ComponentActivity; any other context makes this cast throw.
        this.stampPickerViewmodel = new ViewModelProvider((ComponentActivity) context, StampPickerViewmodel.Companion.getFactory()).get(StampPickerViewmodel.class);
    }

    @NonNull
    private List<StampPickerItem> buildSupportedStampsList() {

        final StampAnnotationConfiguration stampAnnotationConfiguration = annotationConfiguration.get(AnnotationType.STAMP, StampAnnotationConfiguration.class);
        // Without a stamp configuration the list is empty, and showStampPickerDialog then takes
        // its dialog branch because the size is not 1.
        if (stampAnnotationConfiguration == null) {
            return Collections.emptyList();
        }
        return stampAnnotationConfiguration.getStampsForPicker();
    }

    private void createStampAnnotation(@NonNull final PointF touchPoint, @NonNull final StampPickerItem stampPickerItem) {

        final Size pageSize = document.getPageSize(this.pageIndex);
        // Keeps each side between 32 and the page size, e.g. a default width of 20 on a 612-wide
        // page becomes 32, and 800 becomes 612.
        final float width = MathUtils.clamp(stampPickerItem.getDefaultPdfWidth(), 32.0f, pageSize.width);
        final float height = MathUtils.clamp(stampPickerItem.getDefaultPdfHeight(), 32.0f, pageSize.height);
        final RectF rectF = DrawingUtils.createPdfRectAroundPoint(touchPoint.x, touchPoint.y, width, height);
        // Top is the page height and bottom is 0 because PDF y grows upward; the stamp rect is
        // then pushed inside this page rect.
        final RectF pageRect = new RectF(0, pageSize.height, pageSize.width, 0);
        DrawingUtils.clampPdfRectToRect(rectF, pageRect);

        final StampAnnotation stampAnnotation = stampPickerItem.createStampAnnotation(this.pageIndex);
        stampAnnotation.setBoundingBox(rectF);
        // Rotation is reset to 0 using the final, clamped rect size.
        stampAnnotation.setRotation(0, new Size(rectF.width(), rectF.height()));

        // Defaults are applied before the annotation is added, so the stored annotation already
        // carries them.
        handler.applyAnnotationDefaults(stampAnnotation);
        addStampAnnotationToDocument(stampAnnotation);
    }

    private void showStampPickerDialog() {
        List<StampPickerItem> supportedItems = buildSupportedStampsList();
        // A single supported item skips the dialog and is treated as a normal, non-custom pick at
        // the stored touch point.
        if (supportedItems.size() == 1) {
            onStampPicked(supportedItems.get(0), false);
        } else {
            // The touch point and page index travel with the data, which lets a restored dialog
            // report them back in onEnterMode.
            this.stampPickerViewmodel.updateStampData(new StampData(supportedItems, touchPoint, this.pageIndex, false ));
            stampPickerDialog = StampPickerDialog.show(handler.getFragment().getParentFragmentManager(), this);
        }
    }

    private void updateCustomStamp(final StampPickerItem baseItem) {
        // On the single-item path no dialog exists, so a custom stamp request is dropped here.
        if (stampPickerDialog != null) {
            stampPickerDialog.setCustomStamp(baseItem);
            stampPickerDialog.showCustomStampCreator();
        }
    }

    @Override
    public void finishStampEditor(boolean commit) {
        super.finishStampEditor(commit);
        // The base class finishes first, then any open picker is closed.
        if (stampPickerDialog != null) {
            stampPickerDialog.dismiss();
        }
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.STAMP;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.STAMP_ANNOTATIONS;
    }

    @Override
    public void onEnterMode(@NonNull final SpecialModeView specialModeView) {
        super.onEnterMode(specialModeView);

        final StampPickerDialog stampPickerDialog = StampPickerDialog.findFragment(handler.getFragment().getParentFragmentManager());
        // Only a dialog opened for this handler's page is reattached; one for another page is left
        // alone.
        if (stampPickerDialog != null && stampPickerDialog.getPageIndex() == this.pageIndex) {
            this.stampPickerDialog = StampPickerDialog.restore(handler.getFragment().getParentFragmentManager(), this);
            if (this.stampPickerDialog != null) {
                this.touchPoint = this.stampPickerDialog.getTouchPoint();
            }
        }
    }

    @Override
    public void onStampPicked(@NonNull StampPickerItem stampPickerItem, boolean customStampSelected) {
        // A custom pick does not create an annotation yet: it builds a CUSTOM template with an
        // empty title, the picked subtitle and size, and a fixed text colour, then opens the
        // dialog's custom stamp creator with it.
        if (customStampSelected) {
            updateCustomStamp(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
                    .withTitle(EMPTY)
                    .withSubtitle(stampPickerItem.getSubtitle())
                    .withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight())
                    .withTextColor(-15459505)
                    .build());
        } else {
            if (touchPoint != null) {
                createStampAnnotation(touchPoint, stampPickerItem);
            }
        }
    }

    @Override
    public void startStampEditor(float touchX, float touchY) {

        // Touches are ignored unless the stamp tool is the active one.
        if (handler.getActiveAnnotationTool() != AnnotationTool.STAMP) {
            return;
        }

        touchPoint = new PointF(touchX, touchY);
        // Converts the point in place from view to PDF coordinates using the page's current
        // transformation.
        TransformationUtils.convertViewPointToPdfPoint(touchPoint, pageLayout.getPdfToViewTransformation(null));
        showStampPickerDialog();
    }
}
