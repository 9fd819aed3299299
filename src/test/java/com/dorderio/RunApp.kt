package com.dorderio

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.dorderio.backend.BackendStandIn
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * Starts the app the way a user would (manifest Application, then the LAUNCHER activity, or the
 * activity named by -Dapp.activity=...), prints the visible text (views and Compose semantics) and
 * saves a PNG.  The backend stand-in (stubs/backend) is started first, and the app is pointed at it
 * through its base-URL setting (app.server) unless one is given.  Not part of the suite: the name does
 * not match surefire's includes.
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
        println("Launching: ${intent.component?.className}")
        ActivityScenario.launch<android.app.Activity>(intent).use { scenario ->
            ShadowLooper.idleMainLooper()
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                println("Activity: ${activity.javaClass.name}  title=${activity.title}  size=${root.width}x${root.height}")
                dump(root, 0)
                val out = File(System.getProperty("app.screenshot", "target/screenshot.png"))
                out.parentFile?.mkdirs()
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${out.absolutePath}")
            }
        }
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
