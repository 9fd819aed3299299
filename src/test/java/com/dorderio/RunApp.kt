package com.dorderio

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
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
 * -Dapp.click="Text,@id/name" taps the views with those texts (or descriptions, or ids) in turn ("\," is a comma inside a text);
 * a text in a row of a list (a list dialog's, a Spinner's popup) taps that row; when a tap starts an activity,
 * that activity is launched, as the system would, and the next tap goes to it; once it closes itself, the start is back on the
 * screen below. A text of links (ClickableSpans, LinkMovementMethod) is touched as a finger touches it, so the link there runs.
 * An intent that no activity of the manifest takes goes to another app: it is printed and the start ends there; a link of
 * the backend stand-in goes to the browser, played here (e.g. Pinterest's sign-in page, whose redirect comes back as a deep link).
 * "@id/name=text" types the text into that field instead (e.g. "@id/etEmail=ann@example.com"; a TextInputLayout's edit text).
 * A service the app starts is created and handed its intent, and runs while the start waits; after the screen come the notifications
 * the app posted, and a text that no view shows but a notification or its action does taps it, as from the shade.
 * A download handed to the system's download manager is fetched, and the app is told (ACTION_DOWNLOAD_COMPLETE), as the system does.
 * -Dapp.data=LINK opens the activity with that link, as a deep link (e.g. with com.dorderio.app.RedirectActivity); a file: link
 * carries the MIME type of the file's extension, as a file manager hands it.
 * -Dapp.screen=NAME hands the activity that Screen value (e.g. with ContainerActivity).
 * -Dapp.user=EMAIL signs a new user of that address up on the stand-in and in (e.g. to open a file as a signed-in user).
 * -Dapp.design=TITLE hands it a design of that title made on the stand-in (e.g. with the sticker or layers editor).
 * -Dapp.extra=KEY=VALUE&KEY=VALUE hands it those string extras (e.g. "argUserId=1" with FollowersActivity).
 * -Dapp.pick=LINK,LINK;LINK answers each system file picker or save screen the app starts for a result with the next ';' group.
 * Run: mvn -q test-compile exec:exec@run-app [-Dapp.activity=com.dorderio.core.activity.ContainerActivity]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [RunApp.ForegroundService::class])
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
        // -Dapp.data=LINK: the link that opens the activity, as the system hands a deep link (ACTION_VIEW); a file
        // manager hands a file: link with the MIME type of its extension.
        System.getProperty("app.data").orEmpty().takeIf { it.isNotBlank() }?.let { android.net.Uri.parse(it) }?.let { intent.setAction(Intent.ACTION_VIEW)
            .setDataAndType(it, if (it.scheme == "file") java.net.URLConnection.guessContentTypeFromName(it.path) else null) }
        // -Dapp.screen=NAME: the Screen value, handed on as the app hands it (Page.asIntent's extra).
        System.getProperty("app.screen").orEmpty().takeIf { it.isNotBlank() }?.let { intent.putExtras(Screen.valueOf(it).asIntent) }
        // -Dapp.user=EMAIL: a new user, signed up on the stand-in and signed in as the app signs in.
        System.getProperty("app.user").orEmpty().takeIf { it.isNotBlank() }?.let { kotlinx.coroutines.runBlocking { com.dorderio.app.signUpAndSignIn(it) } }
        // -Dapp.design=TITLE: a design of that title, made on the stand-in for a new signed-in user (one page with a
        // red square, and the page's SVG the server renders from); the activity opened gets it as its design ("argProjectId").
        System.getProperty("app.design").orEmpty().takeIf { it.isNotBlank() }?.let { title ->
            val square = org.json.JSONObject().put("id", "square").put("type", "shape").put("size", org.json.JSONObject().put("width", 300).put("height", 300))
                .put("svg", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10'><path d='M0 0h10v10H0z' fill='#FF0000'/></svg>")
            val pages = org.json.JSONArray().put(org.json.JSONObject().put("id", 1).put("width", 1080).put("height", 1080)
                .put("elements", org.json.JSONArray().put(square))
                .put("content", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 1080 1080'><rect width='300' height='300' fill='#FF0000'/></svg>"))
            val design = kotlinx.coroutines.runBlocking {
                com.dorderio.app.signUpAndSignIn("designer${System.nanoTime()}@example.com")
                com.dorderio.app.createActiveCompany()
                com.dorderio.app.createDesign(title, pages)
            }
            intent.putExtra("argProjectId", design.getLong("id").toString())
        }
        // -Dapp.extra=KEY=VALUE&...: string extras, as the screen's callers hand them.
        System.getProperty("app.extra").orEmpty().split('&').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        // The device is online: its network reaches the internet, checked by the system (Robolectric's network has no capabilities).
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)
        val online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also { Shadows.shadowOf(it).run {
            addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET); addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED) } }
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // The user allows the app to read the device's files and media when it asks (Robolectric has no permission screen).
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        // The manifest's provider that a device creates at start (Robolectric creates none).
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        show(intent, System.getProperty("app.click").orEmpty().split(Regex("""(?<!\\),""")).map { it.replace("\\,", ",").trim() }.filter { it.isNotEmpty() })
            ?.let { println("The app closed its last screen") }
    }

    /**
     * Shows the activity of [intent] and taps [clicks] on it and on the activities it starts. Null once the start ended on a
     * screen; the clicks left when the activity closed itself (finished), as the device then goes back to the screen below.
     */
    private fun show(intent: Intent, clicks: List<String>): List<String>? {
        println("Launching: ${intent.component?.className}")
        ActivityScenario.launch<android.app.Activity>(intent).use { scenario ->
            ShadowLooper.idleMainLooper()
            fun closed() = scenario.state == androidx.lifecycle.Lifecycle.State.DESTROYED
            var left = clicks
            // An activity started is followed; once it closes itself, the start is back on this screen with the clicks left.
            fun follow(started: Intent): Boolean = show(started, left)?.also { rest ->
                left = rest
                if (!closed()) scenario.onActivity { println("Back to: ${it.javaClass.name}") }
            } == null
            // The screen's own start-up work (e.g. a background lookup) gets 2 s before the first tap; a screen that
            // opens another at once (a redirect) hands on to it.
            var next: Intent? = null
            for (i in 0 until 20) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                runServices()
                next = nextStarted(scenario)
                if (next != null) if (follow(next)) return null else break
                if (closed()) return left
                Thread.sleep(100)
            }
            while (left.isNotEmpty() && !handedOff && !closed()) {
                scenario.onActivity { activity ->
                    // A tap may open a popup (a Spinner's list) or a dialog: their windows are searched first.
                    val popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                    val target = left.first().substringBefore('=')
                    val windows = listOfNotNull(popup, dialog, activity.window.decorView)
                    // A text that no view shows but a posted notification does taps that notification or its action, as from the shade.
                    val view = windows.firstNotNullOfOrNull { find(it, target) } ?: if (tapNotification(target)) return@onActivity
                        else windows.firstNotNullOfOrNull { swipeTo(it, target) } ?: error("no view shows \"$target\"")
                    // A TextInputLayout's text goes into its edit text.
                    if (target != left.first()) ((view as? com.google.android.material.textfield.TextInputLayout)?.editText ?: view as TextView).text =
                        left.first().substringAfter('=').also { println("Typing into $target: \"$it\"") }
                    // As on a device, the tap goes to the clickable view that holds the text, to the row of a list that
                    // holds it (the list's item click), or, inside a Compose view, to the innermost node with a click
                    // action at the text's spot.
                    else println("Tapping: \"$target\"").also {
                        val row = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable || it.parent is AbsListView || it is ViewRootForTest }
                            ?: error("nothing clickable holds \"$target\"")
                        val list = row.parent as? AbsListView
                        if (row is ViewRootForTest) {
                            val spot = IntArray(2).also(view::getLocationInWindow).let { (x, y) -> androidx.compose.ui.geometry.Offset(x + view.width / 2f, y + view.height / 2f) }
                            fun walk(node: SemanticsNode): List<SemanticsNode> = listOfNotNull(node.takeIf {
                                SemanticsActions.OnClick in it.config && spot in it.boundsInWindow }) + node.children.flatMap(::walk)
                            walk(row.semanticsOwner.unmergedRootSemanticsNode).lastOrNull()?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                                ?: error("nothing clickable holds \"$target\"")
                        } else if (list != null && !row.isClickable) list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
                        else if (row is TextView && row.movementMethod is android.text.method.LinkMovementMethod &&
                            (row.text as? android.text.Spanned)?.getSpans(0, row.text.length, android.text.style.ClickableSpan::class.java)?.isNotEmpty() == true) {
                            // A text of links is touched as a finger touches it, down and up on its middle letter: the link there runs.
                            val at = row.text.length / 2
                            val line = row.layout.getLineForOffset(at)
                            val x = row.totalPaddingLeft + row.layout.getPrimaryHorizontal(at) + 1
                            val y = row.totalPaddingTop + (row.layout.getLineTop(line) + row.layout.getLineBottom(line)) / 2f
                            val time = android.os.SystemClock.uptimeMillis()
                            listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)
                                .forEach { android.view.MotionEvent.obtain(time, time, it, x, y, 0).apply { row.dispatchTouchEvent(this) }.recycle() }
                        }
                        else row.performClick()
                    }
                }
                if (left.first().contains('=')) { left = left.drop(1); continue }
                // The tap's work may run in the background: wait up to 5 s for a new screen or a dialog with text
                // (a progress dialog has none), and up to 60 s while a service the app started is at work.
                for (i in 0 until 600) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    runServices()
                    // A frame is drawn, as a device draws one: view animations such as a drawer's opening advance.
                    if (scenario.state.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) scenario.onActivity { it.window.decorView.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) } }
                    next = nextStarted(scenario)
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                    if (next != null || handedOff || closed() || !busy() && (i >= 49 || dialog != null && hasText(dialog) && i > 0)) break
                    Thread.sleep(100)
                }
                left = left.drop(1)
                if (next?.let(::follow) == true) return null
            }
            if (closed()) return left
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                println("Activity: ${activity.javaClass.name}  title=${activity.title}  size=${root.width}x${root.height}")
                dump(root, 0)
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { println("Toast: \"$it\"") }
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
                    println("Dialog:")
                    dump(it, 0)
                }
                // The notifications the app posted, as the start saw them: those since replaced or removed are marked gone.
                val shade = lookAtShade()
                posted.forEach { println("Notification: $it" + if (it in shade) "" else " (gone)") }
                val out = File(System.getProperty("app.screenshot", "target/screenshot.png"))
                out.parentFile?.mkdirs()
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${out.absolutePath}")
            }
        }
        return null
    }

    /** Set once an intent went to another app of the device: the start ends on the screen it was on. */
    private var handedOff = false

    /**
     * The next activity started, as the device starts it: one that the app's manifest takes is followed. A link of the
     * backend stand-in opens the browser, played here: it requests the link and hands the link the page redirects to
     * back to the app, as the system hands a deep link; the activity taking it runs over the screen until it closes
     * (up to 5 s), and the start goes on with the screen. Any other intent belongs to another app: it is printed, and the
     * start ends on the screen it was on.
     */
    private fun nextStarted(scenario: ActivityScenario<android.app.Activity>): Intent? {
        val app = RuntimeEnvironment.getApplication()
        val intent = Shadows.shadowOf(app).nextStartedActivity?.let { pick(scenario, it) } ?: return null
        if (intent.component?.packageName == app.packageName || app.packageManager.resolveActivity(intent, 0) != null) return intent
        val link = intent.dataString.orEmpty()
        val redirect = if (intent.action == Intent.ACTION_VIEW && link.startsWith(System.getProperty("app.server"))) {
            val page = java.net.URL(link).openConnection() as java.net.HttpURLConnection
            page.instanceFollowRedirects = false
            page.getHeaderField("Location").also { println("Browser: $link -> ${page.responseCode} ${it.orEmpty()}") }
                ?.let { Intent(Intent.ACTION_VIEW, android.net.Uri.parse(it)).addCategory(Intent.CATEGORY_BROWSABLE) }
        } else null
        if (redirect != null && app.packageManager.resolveActivity(redirect, 0) != null) {
            ActivityScenario.launch<android.app.Activity>(redirect).use { deepLink ->
                for (i in 0 until 50) {
                    if (deepLink.state == androidx.lifecycle.Lifecycle.State.DESTROYED) break
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(100)
                }
            }
            return null
        }
        (redirect ?: intent).let { println("Handed to another app: ${it.action?.substringAfterLast('.')} ${it.dataString ?: it.type.orEmpty()}") }
        handedOff = true
        return null
    }

    /** -Dapp.pick's groups of links, the next one for the next picker. */
    private val picks = ArrayDeque(System.getProperty("app.pick").orEmpty().split(';').filter { it.isNotBlank() })

    /**
     * A picker that the app started for a result (the system's file picker or save screen, at times inside a chooser)
     * answers as once the user has chosen: RESULT_OK with the next group of -Dapp.pick's links (several as ClipData
     * with their MIME types where the app allows several; a save screen creates the file). Null once answered; any
     * other start is handed back.
     */
    private fun pick(scenario: ActivityScenario<android.app.Activity>, started: Intent): Intent? {
        val picker = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) else started
        if (picker?.action !in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CREATE_DOCUMENT) || picks.isEmpty()) return started
        var forResult = false
        scenario.onActivity { forResult = (Shadows.shadowOf(it).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 }
        if (!forResult) return started
        val links = picks.removeFirst().split(',').map { android.net.Uri.parse(it.trim()) }
        if (picker!!.action == Intent.ACTION_CREATE_DOCUMENT) links.first().path?.let { File(it).apply { parentFile?.mkdirs() }.createNewFile() }
        val result = Intent()
        if (links.size > 1 && picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
            result.clipData = android.content.ClipData(null, links.map { java.net.URLConnection.guessContentTypeFromName(it.path) ?: "*/*" }.toTypedArray(),
                android.content.ClipData.Item(links.first())).apply { links.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        else result.data = links.first()
        println("Picked (${picker.action?.substringAfterLast('.')}): ${links.joinToString()}")
        scenario.onActivity { Shadows.shadowOf(it).receiveResult(started, android.app.Activity.RESULT_OK, result) }
        return null
    }

    /** The services the app started, by class name: created once, as the system creates them. */
    private val services = mutableMapOf<String, android.app.Service>()
    private var startId = 0

    /**
     * Each service started since the last look (startService/startForegroundService, a notification's PendingIntent) is
     * created, as the system creates it, and handed its intent (onStartCommand); one started again gets the intent on the
     * same instance, and one stopped (stopService, stopSelf) is destroyed. Their work runs on the loopers the start idles;
     * the downloads handed to the system's download manager run here too.
     */
    private fun runServices() {
        val app = RuntimeEnvironment.getApplication()
        generateSequence { Shadows.shadowOf(app).nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: app.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: return@forEach
            println("Service: $name")
            services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service::class.java), intent).create().get()
            }.onStartCommand(intent, 0, ++startId)
        }
        generateSequence { Shadows.shadowOf(app).nextStoppedService }.forEach { services.remove(it.component?.className)?.onDestroy() }
        services.values.filter { Shadows.shadowOf(it).isStoppedBySelf }.forEach { services.values.remove(it); it.onDestroy() }
        runDownloads()
        lookAtShade()
    }

    /**
     * The system's download manager at work: each request still pending (Robolectric only records them) is fetched from
     * its link into its destination, marked successful (failed on an error) in the status the app queries, and
     * ACTION_DOWNLOAD_COMPLETE is broadcast to the app with its id, as the system tells the app's DownloadReceiver.
     */
    private fun runDownloads() {
        val app = RuntimeEnvironment.getApplication()
        val manager = Shadows.shadowOf(app.getSystemService(android.app.DownloadManager::class.java))
        // The ids run from 0 on (a request removed leaves a gap): each is looked up until all the recorded ones are found.
        val requests = generateSequence(0L) { it + 1 }.mapNotNull { id -> manager.getRequest(id)?.let { id to it } }.take(manager.requestCount).toList()
        requests.filter { Shadows.shadowOf(it.second).status !in listOf(android.app.DownloadManager.STATUS_SUCCESSFUL,
            android.app.DownloadManager.STATUS_FAILED) }.forEach { (id, request) ->
            val download = Shadows.shadowOf(request)
            val file = File(download.destination.path!!).apply { parentFile?.mkdirs() }
            download.status = try {
                val link = java.net.URL(download.uri.toString()).openConnection() as java.net.HttpURLConnection
                download.requestHeaders.forEach { link.setRequestProperty(it.first, it.second) }
                link.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                download.totalSize = file.length(); download.bytesSoFar = file.length()
                println("Downloaded: ${download.uri} -> ${file.parentFile?.name}/${file.name}")
                android.app.DownloadManager.STATUS_SUCCESSFUL
            } catch (e: java.io.IOException) {
                println("Download failed: ${download.uri} ($e)")
                android.app.DownloadManager.STATUS_FAILED
            }
            app.sendBroadcast(Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
    }

    /** As the system does, a service's foreground notification of a new id takes the place of the one attached (Robolectric keeps both). */
    @org.robolectric.annotation.Implements(android.app.Service::class)
    class ForegroundService : org.robolectric.shadows.ShadowService() {
        @org.robolectric.annotation.Implementation
        override fun startForeground(id: Int, notification: android.app.Notification) {
            if (isLastForegroundNotificationAttached && lastForegroundNotificationId != id) RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager::class.java).cancel(lastForegroundNotificationId)
            super.startForeground(id, notification)
        }
    }

    /** A service is at work while it is in the foreground (its progress notification up). */
    private fun busy() = services.values.any { Shadows.shadowOf(it).run { lastForegroundNotification != null && !isForegroundStopped } }

    private val notifications get() = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)

    /** Each notification seen posted (title, text, action titles), in turn. */
    private val posted = linkedSetOf<String>()

    /** The notifications in the shade now, noted among those posted. */
    private fun lookAtShade() = notifications.activeNotifications.map { texts(it.notification).joinToString(" ") { "\"$it\"" } +
        it.notification.actions.orEmpty().joinToString("") { " [${it.title}]" } }.onEach { posted += it }

    private fun texts(n: android.app.Notification) = listOfNotNull(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE),
        n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).map { it.toString() }

    /**
     * Taps the posted notification whose title or text is [text] (sending its content intent; an auto-cancel one goes away),
     * or the action titled [text]: its PendingIntent is sent as from the notification shade. False if none shows it.
     */
    private fun tapNotification(text: String): Boolean {
        for (shown in notifications.activeNotifications) {
            val n = shown.notification
            n.actions.orEmpty().firstOrNull { it.title?.toString() == text }?.let { println("Tapping notification action: \"$text\""); it.actionIntent.send(); return true }
            if (text in texts(n)) {
                println("Tapping notification: \"$text\"")
                if (n.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) notifications.cancel(shown.tag, shown.id)
                n.contentIntent?.send()
                return true
            }
        }
        return false
    }

    /** As a user swipes a list until a row shows [text]: the lists under [root] that go on below scroll a screen at a time. */
    private fun swipeTo(root: View, text: String): View? {
        fun lists(v: View): List<androidx.recyclerview.widget.RecyclerView> = if (v.visibility != View.VISIBLE) emptyList()
            else if (v is androidx.recyclerview.widget.RecyclerView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } }.orEmpty()
        for (i in 0 until 20) {
            lists(root).filter { it.canScrollVertically(1) }.ifEmpty { return null }.forEach { it.scrollBy(0, it.height) }
            find(root, text)?.let { return it }
        }
        return null
    }

    private fun find(v: View, text: String): View? {
        if (v.visibility != View.VISIBLE) return null
        if (text.startsWith("@")) return v.findViewById(v.resources.getIdentifier(text.substringAfterLast('/'), "id",
            if (text.startsWith("@android:")) "android" else v.context.packageName))
        if ((v as? TextView)?.text?.toString() == text || v.contentDescription?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun hasText(v: View): Boolean = v.visibility == View.VISIBLE &&
        ((v as? TextView)?.text?.isNotEmpty() == true || v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it)) })

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.let { " \"$it\"" + if (v is android.widget.CompoundButton) " checked=${v.isChecked}" else "" +
            (v.error?.let { " error=\"$it\"" } ?: "") } ?: ""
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
