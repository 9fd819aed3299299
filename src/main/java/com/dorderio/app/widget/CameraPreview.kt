/*
 * Opens a camera during construction and shows its preview on this view's surface. The surface
 * callbacks drive the preview: creation starts it, a change stops and restarts it, and destruction
 * does nothing, so the owner must call release to stop and free the camera. Failures while
 * starting or stopping are logged and not thrown.
 */
package com.dorderio.app.widget

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.dorderio.core.util.ErrorReporter

/** The live picture of camera [cameraId], shown upright in portrait; [release] gives the camera back. */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, cameraId: Int) : SurfaceView(context), SurfaceHolder.Callback {
    /**
     * Camera.open throws when the camera cannot be opened, so construction fails too.
     */
    @JvmField val camera: Camera = Camera.open(cameraId)
    @JvmField var frontCamera = false

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview(holder)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        try {
            // Stopped before the display is set again.
            camera.stopPreview()
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
        startPreview(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit

    private fun startPreview(holder: SurfaceHolder) {
        try {
            // Turns the image a quarter turn so it shows upright in portrait.
            camera.setDisplayOrientation(90)
            camera.setPreviewDisplay(holder)
            camera.startPreview()
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    fun release() {
        // Not wrapped, so errors here reach the caller; the camera must not be used after release.
        camera.stopPreview()
        camera.release()
    }
}
