package com.dorderio

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.dorderio.app.Screen
import com.dorderio.backend.BackendStandIn
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * Starts the app the way a user would (manifest Application, then the LAUNCHER activity, or the
 * activity named by -Dapp.activity=...), prints the visible text (views and Compose semantics) and
 * saves a PNG.  The backend stand-in (stubs/backend) is started first, and the app is pointed at it
 * through its base-URL setting (app.server) unless one is given.  Not part of the suite: the name does
 * not match surefire's includes.
 * -Dapp.click="Text,@id/name" taps the views with those texts (or ids) in turn; when a tap starts an activity,
 * that activity is launched, as the system would, and the next tap goes to it.
 * -Dapp.screen=NAME hands the activity that Screen value (e.g. with ContainerActivity).
 * Run: mvn -q test-compile exec:exec@run-app [-Dapp.activity=com.dorderio.core.activity.ContainerActivity]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun launch() {
        if (System.getProperty("app.server").isNullOrBlank()) System.setProperty("app.server", BackendStandIn.start())
        println("Backend: ${System.getProperty("app.server")}")
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val requested = System.getProperty("app.activity").orEmpty()
        val intent = if (requested.isNotBlank()) Intent().setClassName(app, requested)
            else app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("no LAUNCHER activity in the manifest")
        // -Dapp.screen=NAME: the Screen value, handed on as the app hands it (Page.asIntent's extra).
        System.getProperty("app.screen").orEmpty().takeIf { it.isNotBlank() }?.let { intent.putExtras(Screen.valueOf(it).asIntent) }
        // The manifest's provider that a device creates at start (Robolectric creates none).
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        show(intent, System.getProperty("app.click").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() })
    }

    private fun show(intent: Intent, clicks: List<String>) {
        println("Launching: ${intent.component?.className}")
        ActivityScenario.launch<android.app.Activity>(intent).use { scenario ->
            ShadowLooper.idleMainLooper()
            var next: Intent? = null
            var left = clicks
            while (left.isNotEmpty() && next == null) {
                scenario.onActivity { activity ->
                    // A tap may open a dialog: its window is searched first.
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                    val view = dialog?.let { find(it, left.first()) } ?: find(activity.window.decorView, left.first())
                        ?: error("no view shows \"${left.first()}\"")
                    println("Tapping: \"${left.first()}\"")
                    view.performClick()
                }
                // The tap's work may run in the background: wait up to 5 s for a new screen or dialog.
                for (i in 0 until 50) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                    if (next != null || ShadowDialog.getLatestDialog()?.isShowing == true && i > 0) break
                    Thread.sleep(100)
                }
                left = left.drop(1)
            }
            next?.let { return show(it, left) }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                println("Activity: ${activity.javaClass.name}  title=${activity.title}  size=${root.width}x${root.height}")
                dump(root, 0)
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
                    println("Dialog:")
                    dump(it, 0)
                }
                val out = File(System.getProperty("app.screenshot", "target/screenshot.png"))
                out.parentFile?.mkdirs()
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${out.absolutePath}")
            }
        }
    }

    private fun find(v: View, text: String): View? {
        if (v.visibility != View.VISIBLE) return null
        if (text.startsWith("@")) return v.findViewById(v.resources.getIdentifier(text.substringAfterLast('/'), "id", v.context.packageName))
        if ((v as? TextView)?.text?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        if (text.isNotEmpty() || depth < 3) println("  ".repeat(depth) + v.javaClass.simpleName + text)
        if (v is ViewRootForTest) dumpSemantics(v.semanticsOwner.unmergedRootSemanticsNode, depth + 1)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun dumpSemantics(node: SemanticsNode, depth: Int) {
        node.config.getOrNull(SemanticsProperties.Text)?.let { texts ->
            println("  ".repeat(depth) + "[compose] \"" + texts.joinToString(" ") { it.text } + "\"")
        }
        node.children.forEach { dumpSemantics(it, depth + 1) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(RunApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
