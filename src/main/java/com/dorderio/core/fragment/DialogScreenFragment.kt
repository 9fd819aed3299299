/*
 * Shows one subclass layout as a native dialog, a compat alert or a bottom sheet, chosen by type.
 * onCreateDialog builds the dialog through createDialog, applies the title and registers the
 * fragment as show listener, while inflateLayout supplies the content and records it in
 * inflatedView, which getView prefers. onShow styles the shown dialog and, for sheets, may clear
 * the activity's translucent navigation flag; onDismiss and onPause add it back, and onResume can
 * clear it again for sheets restored from saved state. Most lifecycle callbacks are forwarded to
 * Config.listener, and dismiss calls log failures instead of throwing while rethrowing
 * CancellationException.
 */
package com.dorderio.core.fragment

import com.dorderio.core.R

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.dorderio.core.base.boolResource
import com.dorderio.core.base.canClearTranslucentNavigation
import com.dorderio.core.base.currentConfiguration
import com.dorderio.core.base.hasTranslucentNavigation
import com.dorderio.core.base.prepareActivity
import com.dorderio.core.base.unwrapContext
import com.dorderio.core.util.DialogStyler
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.hostActivity
import com.dorderio.core.util.isFragmentReady
import com.dorderio.core.util.fragmentTag
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.reportException
import com.dorderio.core.util.setUpViews
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

/**
 * A modal that can be used as either a dialog or a contextual bottom sheet.
 */
abstract class DialogScreenFragment : BottomSheetDialogFragment(), DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    /**
     * Implemented by the attached context, picked up in onContextAttached and told of each
     * dismissal that is not skipped, together with screenName.
     */
    interface DismissCallback {
        fun onSheetDismissed(screenName: String, dialog: DialogInterface)
    }

    /**
     * Selects the branch in createDialog: NATIVE keeps the base dialog, ALERT builds a compat
     * AlertDialog around the layout, SHEET builds a sheet through createSheet.
     */
    enum class Type {
        NATIVE,
        ALERT,
        SHEET
    }

    /**
     * The custom type with which to display this dialog/sheet. By default [Type.ALERT].
     */
    open val type: Type
        get() = Type.ALERT

    /**
     * Fill color for the sheet background, or `null` to keep the default. Only used when [type] is [Type.SHEET].
     */
    protected open val sheetBackgroundColor: ColorStateList?
        get() = null

    /**
     * Whether a showing sheet may clear the activity's translucent navigation flag. `true` by default.
     */
    protected open fun shouldStyleSheet() = true

    /**
     * The layout resource for the content, used with all types.
     */
    @get:LayoutRes
    protected abstract val layoutResId: Int

    /**
     * String resource for the title, used when [getCustomTitle] returns `null`. `0` for none.
     */
    @get:StringRes
    open val titleResId: Int
        get() = 0

    /**
     * A custom title for this dialog, which takes precedence over [titleResId].
     */
    open fun getCustomTitle(): CharSequence? = null

    /**
     * Read from R.bool.is_tablet in onCreate; when true, orientation follows the configuration
     * even if forcePortraitOnPhone is set.
     */
    protected var isTablet = false
    protected abstract val screenName: String
    /**
     * A Configuration orientation constant, recomputed in onCreateView and onConfigurationChanged.
     */
    protected var orientation = 0

    /**
     * Stays null unless the attached context implements DismissCallback; cleared in onDetach so a
     * detached fragment notifies no one.
     */
    private var dismissCallback: DismissCallback? = null

    /**
     * True when onCreate or onCreateView received a bundle; onResume uses it to reapply the
     * sheet's navigation-flag handling.
     */
    private var hasSavedState = false

    /**
     * `true` when the dialog is dismissed from [onShow] because the fragment can no longer show it, so that
     * [onDismiss] skips its handling once.
     */
    private var skipDismissHandling = false

    /**
     * `true` while [WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION] is cleared from the activity window for a
     * showing sheet.
     */
    private var windowFlagCleared = false

    /**
     * Reached from exactly one onAttach overload per attach, because the two overloads split on
     * the SDK level.
     */
    @CallSuper
    open fun onContextAttached(context: Context) {
        com.dorderio.core.base.Config.listener?.onContextAttached(this)

        dismissCallback = context as? DismissCallback
    }

    @TargetApi(23)
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // On M and above this overload runs the hook, with the context unwrapped first so a
        // wrapping context can still match DismissCallback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            onContextAttached(unwrapContext(context))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Below M only this overload runs the hook, the counterpart of the guard in
        // onAttach(Context).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            onContextAttached(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.dorderio.core.base.Config.listener?.onCreate(this)

        isTablet = boolResource(R.bool.is_tablet)

        // onCreateView can also switch this on from the host activity's resources, but never
        // switches it off.
        forcePortraitOnPhone = boolResource(R.bool.force_portrait_on_phone)

        hasSavedState = savedInstanceState != null
    }

    /**
     * Hook for subclasses to adjust the builder after the content view is set and before the
     * dialog is created.
     */
    open fun configureAlert(builder: AlertDialog.Builder) = Unit

    /**
     * Creates the dialog for [type]. If [type] is [Type.NATIVE] the super method will be invoked. If [type] is
     * [Type.ALERT] an [AlertDialog.Builder] will be set with a custom view and be passed to [configureAlert].
     * Otherwise, a sheet with the [sheetBackgroundColor] will be created.
     */
    open fun createDialog(savedInstanceState: Bundle?): Dialog = when (type) {
        Type.NATIVE -> super.onCreateDialog(savedInstanceState)
        Type.ALERT -> {
            AlertDialog.Builder(requireActivity()).apply {
                // The ALERT content is inflated here with no parent, so inflateLayout stores it in
                // inflatedView; onCreateView then defers to super for this type.
                setView(inflateLayout(requireActivity().layoutInflater, null))
                configureAlert(this)
            }.create()
        }
        // The fragment goes in as the outer show listener, so onShow still runs for sheets through
        // the listener createSheet installs.
        Type.SHEET -> createSheet(requireActivity(), this, sheetBackgroundColor)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = createDialog(savedInstanceState)

        // A custom title wins; otherwise a non-zero titleResId is used; with neither, only a
        // NATIVE dialog requests FEATURE_NO_TITLE, and ALERT or SHEET are left as they are.
        val title = getCustomTitle()
        if (title != null)
            d.setTitle(title)
        else titleResId.let { id ->
            if (id != 0)
                d.setTitle(id)
            else if (type == Type.NATIVE)
                d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        if (type != Type.SHEET) // Handled by createSheet for sheets
            // For sheets this would replace the SheetShowListener set by createSheet and lose its
            // background callback.
            d.setOnShowListener(this)

        return d
    }

    /**
     * Prefers the layout kept by inflateLayout, so the content is found even for ALERT, where the
     * fragment's own view comes from super.
     */
    final override fun getView(): View? = inflatedView ?: super.getView()

    private var forcePortraitOnPhone = false

    protected open fun onAlertShown(alert: AlertDialog) = Unit

    open fun onDialogShown(dialog: Dialog) = Unit

    /**
     * Styling depends on the dialog class: a compat alert returns right after onAlertShown and
     * never reaches onDialogShown, while a platform alert, a sheet or any other dialog falls
     * through to onDialogShown.
     */
    final override fun onShow(dialog: DialogInterface?) {
        try {
            fun dismissQuietly() {
                // Set before dismissing so the onDismiss this triggers takes the skip branch once
                // and runs no onDismissed, flag restore or callback.
                skipDismissHandling = true

                try {
                    dismissAllowingStateLoss()
                } catch (e: Throwable) {
                    // Coroutine cancellation propagates; any other failure of the dismissal is
                    // only logged.
                    if (e is CancellationException) throw e
                    logThrowable(Log.WARN, e)
                }
            }

            // Dismisses when the fragment is not ready, when there is neither a live host activity
            // nor an activity, or when no dialog was passed.
            if (!isFragmentReady() || (hostActivity?.isAlive != true && activity == null) || dialog == null) {
                dismissQuietly()
                return
            }

            val d = dialog

            when (d) {
                is AlertDialog -> {
                    DialogStyler.styleAlert(d)
                    onAlertShown(d)
                    return
                }
                is android.app.AlertDialog ->
                    DialogStyler.stylePlatformAlert(d)
                is BottomSheetDialog -> {
                    // Clears the flag only on M and above, when the subclass allows it, the
                    // activity has translucent navigation and canClearTranslucentNavigation
                    // agrees.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && shouldStyleSheet() && hasTranslucentNavigation(activity) && canClearTranslucentNavigation(this)) {
                        val immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        val systemUiVisibility = activity?.window?.decorView?.systemUiVisibility
                        // Either immersive flag keeps the flag: with
                        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY set, the and-result is non-zero and
                        // nothing changes; an unknown visibility (null) still clears it.
                        if (systemUiVisibility == null || systemUiVisibility and immersiveFlags == 0) {
                            // Clear the translucent navigation flag
                            windowFlagCleared = true
                            // windowFlagCleared is set first so that onDismiss or onPause knows to
                            // add the flag back.
                            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                        }
                    }
                }
            }

            onDialogShown(d as Dialog)
        } catch (e: Throwable) {
            // Errors anywhere in showing are logged rather than thrown; cancellation is rethrown.
            if (e is CancellationException) throw e
            logThrowable(Log.ERROR, e)
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        com.dorderio.core.base.Config.listener?.onViewCreated(this)
    }

    /**
     * NATIVE and SHEET inflate the layout here; ALERT returns super's view because its content was
     * already inflated in createDialog.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = run {
        com.dorderio.core.base.Config.listener?.onCreateView(this)
        activity?.let { prepareActivity(it) }

        hasSavedState = savedInstanceState != null

        forcePortraitOnPhone = forcePortraitOnPhone || hostActivity?.resources?.getBoolean(R.bool.force_portrait_on_phone) == true

        // Example: a phone with forcePortraitOnPhone true gets ORIENTATION_PORTRAIT even while
        // held in landscape; a tablet always gets the real orientation.
        orientation = if (isTablet || !forcePortraitOnPhone) currentConfiguration(this).orientation else Configuration.ORIENTATION_PORTRAIT

        if (type == Type.ALERT)
            super.onCreateView(inflater, container, savedInstanceState)
        else
            inflateLayout(inflater, container)
    }

    /**
     * Inflates without attaching to the container, keeps the root in inflatedView except for
     * NATIVE and hands ViewGroup roots to setUpViews; on any failure it reports the error and
     * inflates the fallback layout the same way.
     */
    fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?): View {
        // A local copy, so the abstract property is read once and the error message names the same
        // id that failed.
        val layoutResId = layoutResId

        return try {
            inflater.inflate(layoutResId, container, false).apply {
                if (type != Type.NATIVE)
                    inflatedView = this
                (this as? ViewGroup)?.let { setUpViews(this@DialogScreenFragment, it) }
            }
        } catch (t: Throwable) {
            // The resource name is looked up only for a non-zero id, since id 0 has no name and
            // the message then reads "Layout 0".
            Exception("${if (layoutResId != 0) "Error inflating layout ${resources.getResourceName(layoutResId)}" else "Layout 0"} for fragment ${fragmentTag(this)}", t).reportException()

            // Makes onActivityCreated skip restoreState and is exposed through layoutFallback.
            inflateFailed = true

            inflater.inflate(R.layout.fragment_fallback, container, false).apply {
                if (type != Type.NATIVE)
                    inflatedView = this
                (this as? ViewGroup)?.let { setUpViews(this@DialogScreenFragment, it) }
            }
        }
    }

    open fun onDismissed() = Unit

    /**
     * The skip flag is reset and consumed by a single dismissal; super.onDismiss runs in its own
     * try, so it still runs when the handling throws.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            if (skipDismissHandling) {
                skipDismissHandling = false
            } else {
                onDismissed()

                if (windowFlagCleared) {
                    windowFlagCleared = false
                    // Clearing windowFlagCleared first stops onPause from adding the flag a second
                    // time.
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) // Add it back
                }

                dismissCallback?.onSheetDismissed(screenName, dialog)
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logThrowable(Log.ERROR, e)
        }

        try {
            super.onDismiss(dialog)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logThrowable(Log.WARN, e)
        }
    }

    /**
     * Failures of dismissing are logged rather than thrown; cancellation is still rethrown.
     */
    final override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logThrowable(Log.ERROR, e)
        }
    }

    /**
     * Also called by the quiet dismissal in onShow, which therefore gets its own logging.
     */
    final override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logThrowable(Log.ERROR, e)
        }
    }

    /**
     * Final and empty, so button clicks cannot be handled by overriding it.
     */
    final override fun onClick(dialog: DialogInterface, which: Int) = Unit

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The same rule as in onCreateView, applied to the new configuration.
        orientation = if (isTablet || !forcePortraitOnPhone) newConfig.orientation else Configuration.ORIENTATION_PORTRAIT
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        com.dorderio.core.base.Config.listener?.onSaveInstanceState(this, outState)
    }

    private var inflateFailed = false

    /** The layout failed to inflate and the fallback layout shows instead. */
    val layoutFallback: Boolean get() = inflateFailed

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        com.dorderio.core.base.Config.listener?.onViewStateRestored(this)
    }

    /**
     * Called from onActivityCreated only when the real layout inflated; the bundle is null on a
     * fresh start.
     */
    abstract fun restoreState(savedInstanceState: Bundle?)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        com.dorderio.core.base.Config.listener?.onActivityCreated(this)
        if (!inflateFailed)
            restoreState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        com.dorderio.core.base.Config.listener?.onStart(this)
    }

    override fun onResume() {
        super.onResume()

        com.dorderio.core.base.Config.listener?.onResume(this)

        // The tracked name is screenName with " Dialog" appended.
        com.dorderio.core.base.Config.analytics?.trackScreen(activity, "$screenName Dialog")

        // Sheets recreated from saved state get the same handling as in onShow
        if (!skipDismissHandling && hasSavedState && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && shouldStyleSheet() && dialog is BottomSheetDialog && hasTranslucentNavigation(activity) && canClearTranslucentNavigation(this)) {
            // Reached only for a sheet recreated from saved state that is not being quietly
            // dismissed, and again on every resume, since onPause adds the flag back; the
            // immersive check matches onShow.
            val immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            val systemUiVisibility = activity?.window?.decorView?.systemUiVisibility
            if (systemUiVisibility == null || systemUiVisibility and immersiveFlags == 0) {
                // Clear the translucent navigation flag
                windowFlagCleared = true
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
    }

    override fun onPause() {
        // The flag is restored before super.onPause, so the window is not left without it while
        // paused.
        if (windowFlagCleared) {
            windowFlagCleared = false
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) // Add it back
        }

        com.dorderio.core.base.Config.listener?.onPause(this)
        super.onPause()
    }

    final override fun onStop() {
        com.dorderio.core.base.Config.listener?.onStop(this)
        super.onStop()
    }

    override fun onDestroyView() {
        com.dorderio.core.base.Config.listener?.onDestroyView(this)
        super.onDestroyView()
    }

    final override fun onDestroy() {
        com.dorderio.core.base.Config.listener?.onDestroy(this)
        super.onDestroy()
    }

    override fun onDetach() {
        com.dorderio.core.base.Config.listener?.onDetach(this)
        // Dropped here so a dismissal after detach reaches no host.
        dismissCallback = null
        super.onDetach()
    }

    /**
     * The start calls do nothing when isFragmentReady is false.
     */
    final override fun startActivity(intent: Intent) {
        if (isFragmentReady())
            super.startActivity(intent)
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (isFragmentReady())
            super.startActivityForResult(intent, requestCode)
    }

    final override fun startActivity(intent: Intent, options: Bundle?) {
        if (isFragmentReady())
            super.startActivity(intent, options)
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (isFragmentReady())
            super.startActivityForResult(intent, requestCode, options)
    }

    /**
     * By default [screenName].
     */
    open val analyticsName: String
        get() = screenName

    /**
     * When the sheet reaches STATE_EXPANDED, replaces its background with a MaterialShapeDrawable
     * from the custom shape overlay, copying tint, elevation and stroke from an existing
     * MaterialShapeDrawable background.
     */
    class SheetBackgroundCallback(
            dialog: BottomSheetDialog,
            private val colorList: ColorStateList?
    ) : BottomSheetBehavior.BottomSheetCallback() {
        private val dialogRef = WeakReference(dialog)
        /**
         * Weak cache of the built drawable, reused on later expansions until it is collected, then
         * rebuilt.
         */
        private var drawableRef: WeakReference<Drawable>? = null
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            applyBackground(newState, bottomSheet)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // no-op
        }

        fun applyBackground(newState: Int, bottomSheet: View?) {
            // Every other state and a null view leave the background untouched.
            if (bottomSheet != null && newState == BottomSheetBehavior.STATE_EXPANDED) {
                var drawable = drawableRef?.get()
                if (drawable == null) {
                    val shapeDrawable = MaterialShapeDrawable(
                            ShapeAppearanceModel.builder(
                                    bottomSheet.context,
                                    0,
                                    R.style.ShapeAppearanceOverlay_MaterialComponents_BottomSheet_Custom
                            ).build()
                    ).apply { initializeElevationOverlay(bottomSheet.context) }
                    drawable = shapeDrawable
                    (bottomSheet.background as? MaterialShapeDrawable)?.let {
                        // A given colorList overrides the fill; with null colorList the old
                        // background's fill color is kept.
                        shapeDrawable.fillColor = colorList ?: it.fillColor
                        shapeDrawable.tintList = it.tintList
                        shapeDrawable.elevation = it.elevation
                        shapeDrawable.strokeWidth = it.strokeWidth
                        shapeDrawable.strokeColor = it.strokeColor
                    }
                    drawableRef = WeakReference<Drawable>(drawable)
                }
                // Assigned on every expansion, whether the drawable is new or from the cache.
                bottomSheet.background = drawable
            }
        }
    }

    companion object {
        /** A bottom sheet on [activity], expanded, for a content view set by the caller. */
        fun createDialog(activity: FragmentActivity): BottomSheetDialog = createSheet(activity)

        /**
         * Registers the background callback, starts expanded, turns off the dismiss animation and
         * wraps the callback with the optional outer listener in a SheetShowListener; the
         * companion createDialog passes no listener or color.
         */
        fun createSheet(activity: FragmentActivity, listener: DialogInterface.OnShowListener? = null, list: ColorStateList? = null): BottomSheetDialog {

            return BottomSheetDialog(activity).apply {
                val callback = SheetBackgroundCallback(this, list).also { behavior.addBottomSheetCallback(it) }
                behavior.state = BottomSheetBehavior.STATE_EXPANDED

                dismissWithAnimation = false

                setOnShowListener(SheetShowListener(callback, listener))
            }
        }
    }

    /**
     * Set by inflateLayout for ALERT and SHEET; getView returns it before super's view.
     */
    protected var inflatedView : View? = null

    /**
     * Runs through lifecycleScope.launchSafely; if the view has no R.id.progressMain, nothing
     * happens.
     */
    fun setMainProgressVisibility(visibility: Int) {
        lifecycleScope.launchSafely {
            view?.findViewById<View>(R.id.progressMain)?.let { applyVisibility(visibility, it) }
        }
    }
}
