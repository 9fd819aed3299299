/*
 * Creates stamp-style annotations on a single page. Touches go through a GestureCoordinator that
 * has only a tap receiver. A tap that stays within touch slop and misses the selected annotation
 * makes every active stamp handler finish its editor, then opens this handler's editor at the tap
 * point. onEnterMode must run before taps arrive, because it caches the page layout, document and
 * page index that the receiver and subclasses read. Changing or exiting mode removes listeners
 * through the onRemoveListeners hook and finishes the editor with instant set to false.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.vendor.google.ProgressDialog;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.utils.gestures.Gesture;
import com.pspdfkit.internal.views.utils.gestures.GestureCoordinator;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public abstract class BaseStampAnnotationModeHandler implements AnnotationPageModeHandler {

    protected static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32f;

    @NonNull
    protected Context context;
    @NonNull
    protected final AnnotationCreationSpecialModeHandler handler;
    @NonNull
    protected PageLayout pageLayout;
    @NonNull
    protected PdfDocument document;
    protected int pageIndex;
    @NonNull
    private final AnnotationToolVariant toolVariant;
    @NonNull
    private final GestureCoordinator gestureCoordinator;
    @Nullable
    private ProgressDialog progressDialog;

    /**
     * The context comes from the creation handler. Receivers are registered only for Gesture.Tap,
     * so other gestures find nothing to handle them here.
     */
    public BaseStampAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        this.context = handler.getContext();
        this.handler = handler;
        this.toolVariant = toolVariant;

        gestureCoordinator = new GestureCoordinator(context);
        gestureCoordinator.setOrderedGestureReceivers(Gesture.Tap, new StampCreationGestureReceiver());
    }

    /**
     * Repeated calls while a dialog exists do nothing, so dialogs never stack. Because the dialog
     * cannot be cancelled by the user, only hideProgressDialog removes it.
     */
    public void showProgressDialog() {
        // Show an indeterminate progress dialog if none is showing yet.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Spinner style.
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(LocalizationUtils.getString(context, R.string.pspdf__loading));
            progressDialog.show();
        }
    }

    /**
     * Clearing the field lets a later showProgressDialog build a fresh dialog. With no dialog
     * showing, this does nothing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //region AnnotationPageModehandler implementation

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // Get the page layout (view implementation) and cache it.
        pageLayout = specialModeView.getParentView();
        // Cache document and page index.
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        // Notify the handler that we enter the annotation creation mode.
        this.handler.onEnterAnnotationCreationMode(this);
    }

    /**
     * Exit reuses onChangeMode, so it both removes listeners and finishes the editor before
     * notifying the handler.
     */
    @Override
    public boolean onExitMode() {
        // Make sure we sweep up any leftover listeners.
        onChangeMode();
        // Notify the handler that we exit the annotation creation mode.
        this.handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onChangeMode() {
        // Listeners are removed first, then any open stamp editor is closed with instant set to
        // false.
        onRemoveListeners();
        finishStampEditor(false);
        return false;
    }

    /**
     * Unlike onChangeMode, recycling removes listeners but leaves finishStampEditor uncalled.
     */
    @Override
    public boolean onRecycleMode() {
        onRemoveListeners();
        // Notify the handler that we recycle the annotation creation mode.
        this.handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    public void onRemoveListeners() {
        // Sub-classes can override this to remove any event listeners.
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // The return value is whatever the coordinator reports, which depends on whether the tap
        // receiver consumed the event.
        return gestureCoordinator.onTouchEvent(motionEvent);
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix matrix) {
        // Implement this in sub-classes if needed.
    }

    public void addStampAnnotationToDocument(@NonNull StampAnnotation stampAnnotation) {
        // Add the new annotation to the document.
        this.handler.getFragment().addAnnotationToPage(stampAnnotation, true, null);
    }

    public class StampCreationGestureReceiver extends SimpleGestureReceiver {

        @Nullable
        private Point lastDownEvent;

        @Override
        public void onCancel(MotionEvent event) {
            lastDownEvent = null;
        }

        @Override
        public void onDown(MotionEvent event) {
            // Raw screen coordinates are stored so that the slop test in onTap compares like with
            // like, unaffected by view offsets.
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
        }

        @Override
        public boolean isInterestedInTap(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onTap(MotionEvent event) {
            // A tap counts only if a down was recorded since the last cancel or accepted tap, the
            // finger moved less than the touch slop, and the touch missed the currently selected
            // annotation.
            if (lastDownEvent != null &&
                    !ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) event.getRawX(), (int) event.getRawY()) &&
                    !pageLayout.getPageEditor().isTouchOnSelectedAnnotation(event)) {
                for (AnnotationPageModeHandler modeHandler : handler.getActivePageModeHandlers()) {
                    if (modeHandler instanceof BaseStampAnnotationModeHandler) {
                        BaseStampAnnotationModeHandler baseStampModeHandler = (BaseStampAnnotationModeHandler) modeHandler;
                        // Only the handler receiving this tap passes true. Every other active
                        // stamp handler finishes with false.
                        baseStampModeHandler.finishStampEditor(baseStampModeHandler == BaseStampAnnotationModeHandler.this);
                    }
                }
                // The editor is placed with view-relative coordinates, unlike the raw coordinates
                // used in the slop check.
                startStampEditor(event.getX(), event.getY());
                // Consume the gesture to signal we handled it.
                lastDownEvent = null;
                return true;
            }
            return false;
        }
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }
    //endregion

    public abstract void startStampEditor(final float x, final float y);

    /**
     * The base version does nothing. Subclasses override it to close an open editor, and the
     * instant flag is passed on from the callers above.
     */
    public void finishStampEditor(boolean instant) {
    }
}
