/*
 * Runs a full-screen camera screen for taking a photo, with gallery, flash, camera-swap, grid and
 * capture controls. onCreate finds the views and wires each button to a listener object that
 * receives this activity; the capture listener also gets one shared MomentController. The camera
 * is not opened in onCreate: onResume posts a start 200 ms later, while onPause cancels that
 * pending start and releases the preview, as onStop also does. startCamera builds a CameraPreview
 * for cameraId, restores the flash and adds the preview to parentView; the public fields cameraId,
 * flashOn and frontCamera keep those choices across a stop and restart. cropAndRotate is a static
 * helper that returns a rotated, optionally mirrored crop of a bitmap at a requested aspect ratio.
 */
package com.dorderio.app.fragments.moments;

import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ErrorReporter;
import com.dorderio.core.util.ToastKtKt;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorderio.app.widget.CameraPreview;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;

import com.dorderio.app.utilities.Analytics;
import com.dorderio.app.model.Event;
import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ImageViewTintKt;

import java.util.List;

public class MomentActivity extends ToolbarActivity {
    /*
     * View references
     */
    public RelativeLayout parentView;
    public ImageView captureButton;
    public ImageView galleryButton;
    public ImageView swapCameraButton;
    public ImageView flashButton;
    public ImageView gridButton;
    public View visibleCameraViewport;

    // Preview class
    public CameraPreview cameraPreview;

    /*
     * States
     */
    public int cameraId = 0;
    /**
     * Read by startCamera to re-apply the flash on a new preview, and written only by setFlash.
     */
    public boolean flashOn = false;
    public boolean frontCamera = false;

    // Runs the delayed camera start posted from onResume
    private final Handler resumeHandler = new Handler();
    
    /**
     * Opens the multi-photo picker screen after logging the analytics event.
     */
    public final void startPhotoPicker() {
        Analytics.instance.track("Pick photos for Moment", true, true);
        Intent intent = new Intent(this, MomentPhotoPickerActivity.class);
        startActivity(intent);
    }

    public void loadLastGalleryThumbnail() {
        String[] projection = {MediaStore.Images.ImageColumns._ID};
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by _ID descending puts the row with the highest id first, so moveToFirst lands
        // on that row.
        Cursor cursor = getContentResolver().query(images,
                projection,  // Which columns to return
                null,        // Which rows to return (all rows)
                null,        // Selection arguments (none)
                MediaStore.Images.ImageColumns._ID + " DESC"); // newest images first

        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

        boolean hasContent = cursor.moveToFirst();

        // With no images at all, the else branch shows a tinted default icon instead of a
        // thumbnail.
        if (hasContent) {
            String strId = cursor.getString(columnIndex);

            if (!strId.isEmpty()) {
                // The id comes back as a string and is parsed to an int for the thumbnail lookup.
                int id = Integer.parseInt(strId);
                // MICRO_KIND asks for the smallest thumbnail size; a null result leaves the
                // button's current image unchanged.
                Bitmap thumbNail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);

                // Place the bitmap in the image icon
                if (thumbNail != null) {
                    galleryButton.setImageBitmap(thumbNail);

                }
            }
        } else {
            // Default icon for gallery pick action
            galleryButton.setImageResource(R.drawable.ic_photo_library_24dp);
            ImageViewTintKt.tint(ResourcesKtKt.color(R.color.accent), galleryButton);
            galleryButton.setScaleType(ImageView.ScaleType.CENTER);
        }

        // Closed on every path, including the empty case.
        cursor.close();
    }

    public final void startCamera() {
        try {
            // A new preview is built on each start, because stopCamera drops the old one and sets
            // it to null.
            cameraPreview = new CameraPreview(this, cameraId);

            // Remember previous state
            if (flashOn) {
                // Has to run after cameraPreview is assigned, since setFlash reads
                // cameraPreview.camera.
                setFlash(true);
            }

            cameraPreview.frontCamera = frontCamera;
            // The preview takes the parent's own layout params so it fills the same area.
            parentView.addView(cameraPreview, parentView.getLayoutParams());

            // Both runnables are posted so they run after the views have been laid out and have
            // real sizes.
            parentView.post(new CenterPreviewRunnable(this));
            visibleCameraViewport.post(new ViewportLayoutRunnable(this));
        } catch (Exception e) {
            // Any failure while building or attaching the preview is shown as a toast and logged,
            // not thrown.
            ToastKtKt.toast(this, "Could not start camera! Please try relaunching the app.");
            ErrorReporter.logException(e);
        }
    }

    // Shifts the parent up so the preview is centered on the visible viewport
    public void alignPreviewWithViewport() {
        // Example: a 1600 px preview in a 1200 px viewport gives offset (1600 - 1200) / 2 = 200,
        // so the parent moves up 200 px.
        int offset = (cameraPreview.getHeight() - visibleCameraViewport.getHeight()) / 2;
        parentView.setTranslationY(-offset);
        ErrorReporter.debug("offset: " + offset);
        ErrorReporter.debug("cameraPreview.height: " + cameraPreview.getHeight());
        ErrorReporter.debug("vvisibleCameraViewport.height: " + visibleCameraViewport.getHeight());
    }

    /**
     * The null check makes repeated calls harmless, so onPause and onStop can both call it.
     */
    public final void stopCamera() {
        if (cameraPreview != null) {
            cameraPreview.release();
            parentView.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    public void setupViews() {
        // Place gallery thumbnail
        loadLastGalleryThumbnail();

        // A single controller instance is shared with the capture listener.
        MomentController controller = new MomentController(this);

        /*
         * Setup listeners
         */
        swapCameraButton.setOnClickListener(new SwapCameraClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        gridButton.setOnClickListener(new GridClickListener(this));
        captureButton.setOnClickListener(new CaptureClickListener(this, controller));
        galleryButton.setOnClickListener(new GalleryClickListener(this));

    }

    /**
     * Needs a started preview, since it reads cameraPreview.camera directly.
     */
    public final void setFlash(boolean on) {
        Camera.Parameters params = cameraPreview.camera.getParameters();

        List<String> flashModes = params.getSupportedFlashModes();
        // Flash turns on only when asked and the camera reports flash modes; otherwise the else
        // branch turns it off and flashOn becomes false.
        if (on && flashModes != null) {
            flashButton.setColorFilter(ResourcesKtKt.color(this, R.color.tertiary));
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            flashOn = true;
        } else {
            flashButton.clearColorFilter();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashOn = false;
        }

        // The changed parameters take effect only once written back to the camera.
        cameraPreview.camera.setParameters(params);
    }

    // Rotates the bitmap (mirrored if requested) and crops it to the target aspect ratio
    public static Bitmap cropAndRotate(Bitmap bitmap, int targetWidth, int targetHeight, boolean mirror) {
        Matrix matrix = new Matrix();
        // Without mirroring, the output is the crop rotated 90 degrees.
        matrix.preRotate(90.0F);
        // The mirror branch replaces the matrix, so the 90-degree rotation above is dropped.
        if (mirror) {
            // Mirror horizontally, then rotate the other way
            matrix = new Matrix();
            Matrix mirrorMatrix = new Matrix();
            // This matrix multiplies x by -1, a horizontal flip.
            mirrorMatrix.setValues(new float[]{-1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F});
            matrix.postConcat(mirrorMatrix);
            // preRotate applies the 270-degree turn before the flip when points are mapped.
            matrix.preRotate(270.0F);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float widthF = width;
        float heightF = height;
        // The crop is sized on the unrotated source, and createBitmap applies the matrix to the
        // cropped area.
        float sourceRatio = widthF / heightF;
        float targetRatio = (float) targetWidth / targetHeight;
        int cropWidth;
        int cropX;
        int cropHeight;
        int cropY;
        // Example: a 4000x3000 source with a 1000x1000 target gives ratio 1.33 > 1, so cropWidth =
        // 3000 and cropX = 500, a centered square.
        if (sourceRatio > targetRatio) {
            cropWidth = (int) (heightF * targetRatio);
            cropX = (int) ((width - cropWidth) / 2.0F);
            cropHeight = height;
            cropY = 0;
        } else if (sourceRatio < targetRatio) {
            // A source narrower than the target keeps its full width and trims equal bands from
            // top and bottom.
            cropHeight = (int) (widthF / targetRatio);
            cropY = (int) ((height - cropHeight) / 2.0F);
            cropWidth = width;
            cropX = 0;
        } else {
            cropWidth = width;
            cropHeight = height;
            cropX = 0;
            cropY = 0;
        }
        // The final true turns on bitmap filtering while the matrix is applied.
        return Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight, matrix, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_moment;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.take_a_photo);

        // Initialize views by id
        parentView = (RelativeLayout) findViewById(R.id.parentView);
        captureButton = (ImageView) findViewById(R.id.ivCapture);
        galleryButton = (ImageView) findViewById(R.id.ivGallery);
        swapCameraButton = (ImageView) findViewById(R.id.ivSwapCamera);
        flashButton = (ImageView) findViewById(R.id.ivFlash);
        gridButton = (ImageView) findViewById(R.id.ivGrid);
        visibleCameraViewport = findViewById(R.id.vVisibleCameraViewport);

        // Runs after the view fields are assigned, because the listeners and the thumbnail load
        // use them.
        setupViews();
    }

    public void onEventMainThread(Event event) {}

    @Override
    public void onPause() {
        super.onPause();
        ErrorReporter.debug("PAUSING MOMENT FRAGMENT 2df2dff7622");

        // Cancels a camera start still waiting from onResume, so it cannot open the camera while
        // paused.
        resumeHandler.removeCallbacksAndMessages(null);

        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera start waits 200 ms after resume and goes through resumeHandler so onPause can
        // cancel it.
        final int RESUME_DELAY = 200;

        // Start the camera after a short delay
        resumeHandler.postDelayed(new StartCameraRunnable(this), RESUME_DELAY);
    }

    @Override
    public void onStop() {
        super.onStop();

        stopCamera();
    }
}
