package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson

/**
 * The places a link, a shortcut or a notification can lead to. A target reaches RedirectActivity by
 * ordinal ("index"), with its argument ("item"), an action ("argAction") and, for the editor, the
 * project ("argProject"); RedirectActivity then opens it in the activity that hosts it.
 */
enum class RedirectTarget {
    TAB, FORMAT, TEMPLATE_COLLECTION, CREATE_PRINT, CREATE_SOCIAL, CONVERT, PDF,
    OPEN_EDITOR, OPEN_FOLDER, OPEN_VIDEO, ADD_VIDEO, ADD_TO_VIDEO, REMOVE_BACKGROUND,
    UPGRADE, DOWNGRADE, INCENTIVE, REPORT_ISSUE, LOG_OUT;

    /** Media handed to the video editor: the files, their type, whether to add them, PNG or not. */
    data class Media(val paths: List<String>, val mediaType: String?, val add: Boolean, val isPng: Boolean = false)

    /** A file handed to the video editor to start or extend a video with. */
    data class Args(
        val filePath: Any?,
        val originalFileExt: String?,
        val isImage: Boolean,
        val isGif: Boolean,
        val asSticker: Boolean,
        val createNew: Boolean
    )

    /** The intent that brings this target to RedirectActivity. */
    fun intent(context: Context, argument: Any? = null, action: String? = null, project: Any? = null): Intent =
        Intent().setClassName(context, REDIRECT_ACTIVITY)
            .putExtra(EXTRA_INDEX, ordinal)
            .putExtra(EXTRA_ARGUMENT, argument?.let { it as? String ?: Gson().toJson(it) })
            .putExtra(EXTRA_ACTION, action)
            .apply { if (project != null) putExtra(EXTRA_PROJECT, Gson().toJson(project)) }
            .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

    /** Sends this target through RedirectActivity, then runs [onOk]. */
    @JvmOverloads
    fun redirect(
        context: Context,
        argument: Any? = null,
        action: String? = null,
        reload: Boolean = false,
        project: Any? = null,
        onOk: (() -> Unit)? = null
    ) {
        context.startActivity(intent(context, argument, action, project).putExtra(EXTRA_RELOAD, reload))
        onOk?.invoke()
    }

    /**
     * Opens this target in the activity that hosts it: the editor for OPEN_EDITOR, the upgrade
     * offer for UPGRADE, a log-out (then the landing screen) for LOG_OUT, and the main screen (its tab, flow or
     * folder picked from the same extras) for the rest. [onDone] runs once it is started.
     */
    fun open(
        context: Context,
        argument: String? = null,
        action: String? = null,
        passThroughArgs: Bundle? = null,
        project: Any? = null,
        projectId: String? = null,
        initialPart: String? = null,
        onWontOpen: (() -> Unit)? = null,
        onDone: (() -> Unit)? = null
    ) {
        if (this == LOG_OUT) {
            // Signs out, then the landing screen signs in again on the link given, if any.
            context.logOut(LogOutFlow.ACTIVE, redirectUri = argument?.let(Uri::parse), andDo = onDone)
            return
        }
        val host = when (this) {
            OPEN_EDITOR -> EDITOR_ACTIVITY
            // The business flow ("business", "business<workspace>") sells the business plans.
            UPGRADE -> if (action?.startsWith("business") == true) UPGRADE_BUSINESS_ACTIVITY else UPGRADE_ACTIVITY
            else -> MAIN_ACTIVITY
        }
        val intent = Intent().setClassName(context, host)
            .putExtra(EXTRA_INDEX, ordinal)
            .putExtra(EXTRA_ARGUMENT, projectId ?: argument)
            .putExtra(EXTRA_ACTION, action)
            .apply {
                if (this@RedirectTarget == UPGRADE) putExtra("argReason", argument).putExtra("flow", action)
                if (initialPart != null) putExtra("argInitialPart", initialPart)
                if (project != null) putExtra(EXTRA_PROJECT, Gson().toJson(project))
                if (passThroughArgs != null) putExtras(passThroughArgs)
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        if (intent.resolveActivity(context.packageManager) == null) {
            onWontOpen?.invoke()
            return
        }
        context.startActivity(intent)
        onDone?.invoke()
    }

    /** Opens the video editor with a file. */
    fun launch(context: Context, args: Args, onDone: (() -> Unit)? = null) =
        open(context, Gson().toJson(args), onDone = onDone)

    companion object {
        const val EXTRA_INDEX = "index"
        const val EXTRA_ARGUMENT = "item"
        const val EXTRA_ACTION = "argAction"
        const val EXTRA_PROJECT = "argProject"
        const val EXTRA_RELOAD = "argReload"

        private const val REDIRECT_ACTIVITY = "com.dorderio.app.RedirectActivity"
        private const val MAIN_ACTIVITY = "com.dorderio.app.activity.main.MainActivity"
        private const val EDITOR_ACTIVITY = "com.dorderio.app.activity.main.DesignEditorActivity"
        private const val UPGRADE_ACTIVITY = "com.dorderio.app.activity.UpgradeActivity"
        private const val UPGRADE_BUSINESS_ACTIVITY = "com.dorderio.app.activity.UpgradeBusinessActivity"
    }
}

/** The extras of a redirect intent that are handed on to the target as they are. */
fun Intent.redirectArgs(): Bundle? = extras?.let { Bundle(it) }?.apply {
    remove(RedirectTarget.EXTRA_INDEX)
    remove(RedirectTarget.EXTRA_ARGUMENT)
    remove(RedirectTarget.EXTRA_ACTION)
}
