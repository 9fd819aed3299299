/*
 * Backend stand-in: a small HTTP server on localhost that replaces the app's own backend API, which
 * can't be had. It serves only the paths the built code calls (accounts and sign-in, password reset
 * requests (a reset token is issued; no email is sent), the signed-in user's profile, workspaces, memberships, designs (also made from a template), templates, template automations (a design made from a template with its placeholders filled; the web socket ws, answered by FrontDoor.kt on the same port, tells the signed-in user's app that they are done), folders, pages (read, and saved by the editor), the web
 * editor's stand-in page (data/editor/index.html), brand kit assets, batched calls, signed uploads,
 * store purchases (validated against the Play Billing stand-in), the static config files, the editor's shape
 * library (data/shapelib/<category>.json, at assets/js/editor/modules/shapelib/) and the PDF
 * server's mergepdfs, which joins uploaded PDFs with pdfbox-android, exportpdf/compresspdf/pdftoimage, which
 * write an uploaded PDF anew or render its pages as images, importintoproject, which fills a design's
 * pages from an uploaded PDF's pages (rendered with pdfbox-android), addserverfonts, which adds the fonts an uploaded
 * PDF embeds whole to a brand kit, and submitorder/downloadfromeditor,
 * which renders a design's page SVGs with AndroidSVG into a PNG, JPG, zip of images or PDF), page previews (previews/{design}/{page}/{width}/page.png, the URL each page read gets when it has none), the marketplace's
 * stock search over data/marketplace/items.json and licences for its free items (paid ones are refused), the print address search's
 * geocoder (the addresses of data/geocoder/addresses.json), print orders' addresses
 * (business/address), orders (print/orders: the products, sizes, quantities and sides the pages print with) and quotes (print/quote: page price, tax and shipping methods from data/print/shipping.json) and coupons, keeps its state in memory (uploaded files in a temporary folder, removed when it stops), stores
 * passwords as salted PBKDF2 hashes and answers signed-in calls by the session the app sends
 * (the cookie "user_token=...; user_hash=..." or HTTP Basic token:hash). Its data files (config,
 * languages, industries, the templates) are read from stubs/backend/data/ (or -Dbackend.data=<dir>).
 *
 * Start it in-process: val baseUrl = BackendStandIn.start(port = 0)  (returns "http://127.0.0.1:<port>/")
 * and stop it with BackendStandIn.stop().
 */
package com.dorderio.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSStream
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object BackendStandIn {

    private var server: HttpServer? = null
    private var front: FrontDoor? = null
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private val ids = AtomicLong(1000)

    private class Account(
        val id: Long,
        var email: String,
        val salt: ByteArray,
        var passwordHash: ByteArray,
        val hash: String,
        val profile: JsonObject,
        var deactivated: Boolean = false,
        var deleted: Boolean = false
    )

    private val accounts = ConcurrentHashMap<Long, Account>()
    /** Session token -> account id. */
    private val sessions = ConcurrentHashMap<String, Long>()
    private val companies = ConcurrentHashMap<Long, JsonObject>()
    /** Company id -> member account ids. */
    private val members = ConcurrentHashMap<Long, MutableSet<Long>>()
    private val FEED_PAGE_SIZE = 20
    private val designs = ConcurrentHashMap<Long, JsonObject>()
    private val folders = ConcurrentHashMap<Long, JsonObject>()
    private val uploads = ConcurrentHashMap<String, Pair<File, String>>()
    private lateinit var uploadDir: File
    private lateinit var baseUrl: String

    /** Starts the server on [port] (0 picks a free one) and returns its base URL, ending in '/'. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl }
        uploadDir = Files.createTempDirectory("backend-uploads").toFile()
            // Removed by stop(), or when the JVM ends without it (the start's run): no folder is left behind.
            .also { dir -> Runtime.getRuntime().addShutdownHook(Thread { dir.deleteRecursively() }) }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.start()
        server = s
        // The port the app is given: web sockets (ws) are answered there, all else goes on to the HttpServer.
        val f = FrontDoor(port, s.address.port, ::socketOpened)
        front = f
        baseUrl = "http://127.0.0.1:${f.port}/"
        return baseUrl
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        front?.close()
        front = null
        server?.stop(0)
        server = null
        // The uploaded files go with their folder.
        if (::uploadDir.isInitialized) uploadDir.deleteRecursively()
        uploads.clear()
    }

    /** One request as the routes see it: it also comes from the items of business/batch. */
    private class Call(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: ByteArray
    ) {
        val json: JsonObject? by lazy {
            try {
                JsonParser.parseString(String(body, Charsets.UTF_8)) as? JsonObject
            } catch (_: Exception) {
                null
            }
        }
    }

    private class Answer(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json", val location: String? = null)

    private fun json(status: Int, element: JsonElement) = Answer(status, gson.toJson(element).toByteArray())

    private fun message(status: Int, text: String) = json(status, JsonObject().apply { addProperty("message", text) })

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            val uri = exchange.requestURI
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString("; ") }
            route(Call(exchange.requestMethod, uri.path.trimStart('/'), parseQuery(uri.rawQuery), headers, exchange.requestBody.readBytes()))
        } catch (e: Exception) {
            message(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", answer.type)
        answer.location?.let { exchange.responseHeaders.add("Location", it) }
        if (answer.body.isEmpty() || exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(answer.status, -1)
        } else {
            exchange.sendResponseHeaders(answer.status, answer.body.size.toLong())
            exchange.responseBody.use { it.write(answer.body) }
        }
        exchange.close()
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val key = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            key to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        } ?: emptyMap()

    private fun route(call: Call): Answer {
        val p = call.path.trimEnd('/').split('/')
        val m = call.method
        return when {
            p == listOf("business", "users") && m == "POST" -> signUp(call)
            p == listOf("business", "users", "login") && m == "POST" -> logIn(call)
            p == listOf("business", "users", "password", "reset") && m == "POST" -> requestPasswordReset(call)
            p == listOf("business", "users", "me") -> signedIn(call) { me(call, it) }
            p == listOf("business", "users", "logout") && m == "POST" -> logOut(call)
            p == listOf("business", "batch") && m == "POST" -> batch(call)
            p == listOf("payment", "gateway", "google-wallet", "process") && m == "POST" -> signedIn(call) { storePurchase(call, it) }
            p == listOf("payment", "gateway", "stripe", "process") && m == "POST" -> signedIn(call) { licenseStock(call, it) }
            p.take(3) == listOf("business", "marketplace", "search") && p.size == 4 && m == "GET" -> searchStock(call, p[3])
            p == listOf("business", "marketplace", "licenses") && m == "GET" -> signedIn(call) { stockLicenses(it) }
            p == listOf("payment", "profiles", "me") && m == "DELETE" -> signedIn(call) { cancelSubscriptions(it) }
            p == listOf("config", "google_fonts.json") && m == "GET" -> googleFonts()
            p.firstOrNull() == "config" && m == "GET" -> dataFile(p.drop(1).joinToString("/"))
            p.take(5) == listOf("assets", "js", "editor", "modules", "shapelib") && p.size == 6 && m == "GET" -> dataFile(p[5], "shapelib")
            p == listOf("upload") && m == "POST" -> signPolicy(call)
            p.firstOrNull() == "uploads" && p.size >= 2 && m == "POST" -> upload(call, p.joinToString("/"))
            p == listOf("storage") && m == "POST" -> upload(call, "storage")
            p == listOf("images", "remove-background") && m == "POST" -> signedIn(call) { removeBackground(call) }
            p.firstOrNull() in setOf("uploads", "storage") && p.size >= 3 && (m == "GET" || m == "HEAD") -> served(p.joinToString("/"))
            p == listOf("submitorder", "downloadfromeditor") && m == "POST" -> signedIn(call) { renderDesign(call, it) }
            p == listOf("mergepdfs") && m == "POST" -> mergePdfs(call)
            p == listOf("imagetopdf") && m == "POST" -> convertToPdf(call, "image_file")
            p == listOf("importintoproject") && m == "POST" -> importIntoProject(call)
            p.size == 1 && p[0] in setOf("exportpdf", "compresspdf", "pdftoimage") && m == "POST" -> exportPdf(call, p[0])
            p == listOf("addserverfonts") && m == "POST" -> addServerFonts(call)
            p.size == 1 && p[0] in setOf("wordtopdf", "pptxtopdf", "aitopdf") && m == "POST" -> convertToPdf(call, null)
            p.size == 4 && p.take(3) == listOf("brand", "companies", "0") && m == "GET" && accountOf(call) == null -> guestList(call, p[3])
            p.take(2) == listOf("brand", "companies") && p.getOrNull(3) in brandKitKeys -> signedIn(call) { brandKit(call, p.drop(2), it) }
            p.take(2) == listOf("brand", "companies") -> signedIn(call) { companies(call, p.drop(2), it) }
            p.take(2) == listOf("brand", "domains") && p.size == 3 && m == "GET" -> signedIn(call) { domainOwner(p[2]) }
            p.take(2) == listOf("brand", "designs") && p.size == 3 && m == "GET" -> signedIn(call) { design(p[2].toLongOrNull(), it) }
            p.take(2) == listOf("business", "projects") && p.size == 6 && p[3] == "pages" && p[5] == "versions" && m == "GET" ->
                signedIn(call) { versions(p[2].toLongOrNull(), p[4].toLongOrNull(), it) }
            p.take(2) == listOf("business", "projects") && p.size == 6 && p[3] == "pages" && p[5] == "move" && m == "POST" ->
                signedIn(call) { movePage(call, p[2].toLongOrNull(), p[4].toLongOrNull(), it) }
            p.take(2) == listOf("business", "projects") && p.size >= 4 && p[3] == "pages" ->
                signedIn(call) { pages(call, p[2].toLongOrNull(), p.getOrNull(4)?.toLongOrNull(), it) }
            p == listOf("editor") && m == "GET" -> editorPage()
            p.size == 5 && p[0] == "previews" && m == "GET" -> pagePreview(p[1].toLongOrNull(), p[2].toLongOrNull(), p[3].toIntOrNull())
            p == listOf("app", "notification") && m == "GET" -> signedIn(call) { notificationList(it) }
            p == listOf("inkive", "notifedviewed") && m == "POST" -> signedIn(call) { markViewed(call, it) }
            p == listOf("friends", "authorisea") && m == "POST" -> signedIn(call) { answerRequest(call, it) }
            p.take(2) == listOf("pinterest", "v1") -> pinterest(call, p.drop(2))
            p == listOf("geocoder", "6.2", "suggest.json") && m == "GET" -> suggestAddresses(call)
            p == listOf("business", "address") -> signedIn(call) { addresses(call, null, it) }
            p.take(2) == listOf("business", "address") && p.size == 3 -> signedIn(call) { addresses(call, p[2].toLongOrNull(), it) }
            p == listOf("print", "quote") && m == "POST" -> signedIn(call) { quote(call, it) }
            p == listOf("print", "orders") && m == "POST" -> signedIn(call) { printOrder(call) }
            p.take(5) == listOf("payment", "gateway", "stripe", "print", "coupons") && p.size == 6 && m == "GET" -> signedIn(call) { coupon(p[5], it) }
            p == listOf("support", "tickets") && m == "POST" -> openTicket(call)
            p.size == 4 && p.take(2) == listOf("support", "tickets") && p[3] == "messages" && m == "POST" -> addToTicket(call, p[2].toLongOrNull())
            p == listOf("schedulepost", "addpost") && m == "POST" -> signedIn(call) { addScheduledPosts(call, it) }
            p == listOf("schedulepost", "editpost") && m == "POST" -> signedIn(call) { editScheduledPosts(call, it) }
            p == listOf("schedulepost", "getposts") && m == "GET" -> signedIn(call) { listScheduledPosts(it) }
            p == listOf("schedulepost", "deletepost") && m == "POST" -> signedIn(call) { deleteScheduledPosts(call, it) }
            p == listOf("schedulepost", "pinterest") && m == "GET" -> signedIn(call) { pinterestCodeHandOff(call, it) }
            p == listOf("pinterest", "oauth") && m == "GET" -> pinterestSignIn(call)
            p == listOf("sso", "login") && m == "GET" -> ssoLogIn(call)
            p == listOf("sso", "authorize") && m == "GET" -> ssoPage(call)
            p == listOf("sso", "authorize") && m == "POST" -> ssoAuthorize(call)
            p == listOf("placeholder", "fillskeleton", "microapps") && m == "POST" -> fillSkeletons(call)
            p == listOf("affiliation", "expense") && m == "GET" -> signedIn(call) { json(200, ownedTemplates(it)) }
            p == listOf("explore", "loadmore", "modified") -> feed(call, null)
            p == listOf("following", "loadmore") -> signedIn(call) { feed(call, it) }
            p.take(2) == listOf("friends", "profile") && p.size == 3 && m == "GET" -> signedIn(call) { profile(p[2].toLongOrNull(), it) }
            p.size == 2 && p[0] == "friends" && p[1] in setOf("follow", "unfollow", "revoke") && m == "POST" -> signedIn(call) { befriend(call, p[1], it) }
            p.size == 4 && p.take(3) == listOf("friends", "getfollowingforapp", "0") && m == "GET" -> signedIn(call) { following(p[3].toLongOrNull(), it) }
            p.size == 4 && p.take(3) == listOf("friends", "getfollowersforapp", "0") && m == "GET" -> signedIn(call) { followers(p[3].toLongOrNull(), it) }
            p == listOf("friends", "search") && m == "POST" -> signedIn(call) { searchUsers(call, it) }
            p == listOf("inkive", "teamup") && m == "POST" -> signedIn(call) { teamUp(call, it) }
            p == listOf("loadphoto", "getlayoutsforpreview") && m == "POST" -> signedIn(call) { momentLayouts(call) }
            p == listOf("loadphoto", "uploadPhotosForMomentPreview") && m == "POST" -> signedIn(call) { momentPhotos(call) }
            p == listOf("loadphoto", "createmomentpreview") && m == "POST" -> signedIn(call) { createMoment(call, it) }
            else -> message(404, "No route for $m ${call.path}")
        }
    }

    // --- Moments (loadphoto/...: a square page of the picked photos, laid out in a few ways) ---

    /** Account id -> the Moments it made (page_data, layout_names, text). */
    private val moments = ConcurrentHashMap<Long, MutableList<JsonObject>>()

    /**
     * POST loadphoto/getlayoutsforpreview (form: photos, a JSON array of {width, height}; text): for each layout (grid,
     * column, row, feature) a PNG preview of the photo slots and the text, and each photo's slot size as "image_dim",
     * keyed by the name the upload gives it (photo_0, photo_1, ...).
     */
    private fun momentLayouts(call: Call): Answer {
        val form = formFields(call).toMap()
        val photos = form["photos"]?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() } ?: return message(400, "No photos")
        val text = form["text"].orEmpty()
        val n = photos.size()
        val side = 1080
        fun slots(layout: String): List<java.awt.Rectangle> = when {
            n == 0 -> emptyList()
            layout == "column" -> List(n) { java.awt.Rectangle(0, it * side / n, side, side / n) }
            layout == "row" -> List(n) { java.awt.Rectangle(it * side / n, 0, side / n, side) }
            layout == "feature" && n > 1 -> listOf(java.awt.Rectangle(0, 0, side, side * 2 / 3)) +
                List(n - 1) { java.awt.Rectangle(it * side / (n - 1), side * 2 / 3, side / (n - 1), side / 3) }
            else -> {
                val cols = Math.ceil(Math.sqrt(n.toDouble())).toInt()
                val rows = (n + cols - 1) / cols
                List(n) { java.awt.Rectangle(it % cols * side / cols, it / cols * side / rows, side / cols, side / rows) }
            }
        }
        val names = listOf("grid", "column", "row", "feature").filter { it != "feature" || n > 1 }
        val layouts = JsonArray()
        names.forEach { name ->
            val rects = slots(name)
            val image = java.awt.image.BufferedImage(side / 4, side / 4, java.awt.image.BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = java.awt.Color.WHITE
            g.fillRect(0, 0, image.width, image.height)
            rects.forEachIndexed { i, r ->
                g.color = java.awt.Color.getHSBColor(i / n.toFloat(), 0.4f, 0.9f)
                g.fillRect(r.x / 4 + 2, r.y / 4 + 2, r.width / 4 - 4, r.height / 4 - 4)
            }
            if (text.isNotEmpty()) {
                g.color = java.awt.Color.BLACK
                g.drawString(text, 8, image.height - 8)
            }
            g.dispose()
            val stored = File(uploadDir, randomHex(12)).also { javax.imageio.ImageIO.write(image, "png", it) }
            val path = "uploads/moments/${randomHex(8)}.png"
            uploads[path] = stored to "image/png"
            layouts.add(JsonObject().apply {
                addProperty("name", name)
                addProperty("url", baseUrl + path)
                add("image_dim", JsonObject().apply { rects.forEachIndexed { i, r -> addProperty("photo_$i", "${r.width}x${r.height}") } })
            })
        }
        return json(200, JsonObject().apply {
            add("layout_names", JsonArray().apply { names.forEach(::add) })
            add("layouts", layouts)
        })
    }

    /** POST loadphoto/uploadPhotosForMomentPreview (form: photos, {link, width, height} each): each photo's name, in "page_data". */
    private fun momentPhotos(call: Call): Answer {
        val photos = formFields(call).toMap()["photos"]?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() }
            ?: return message(400, "No photos")
        return json(200, JsonObject().apply {
            add("page_data", JsonArray().apply {
                photos.forEachIndexed { i, photo -> add(photo.asJsonObject.deepCopy().apply { addProperty("url", "photo_$i") }) }
            })
        })
    }

    /** POST loadphoto/createmomentpreview (form: page_data, layout_names, text): keeps the Moment and answers its id. */
    private fun createMoment(call: Call, account: Account): Answer {
        val form = formFields(call).toMap()
        val pageData = form["page_data"]?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() } ?: return message(400, "No page data")
        val layouts = form["layout_names"]?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() } ?: return message(400, "No layouts")
        val moment = JsonObject().apply {
            addProperty("id", ids.incrementAndGet())
            add("page_data", pageData)
            add("layout_names", layouts)
            addProperty("text", form["text"].orEmpty())
        }
        moments.getOrPut(account.id) { java.util.Collections.synchronizedList(ArrayList()) }.add(moment)
        return json(200, moment)
    }

    // --- follows (friends/...: the paths are the stand-in's choice, as no file names them) ---

    /** Account id -> the accounts it follows, and those it asked to follow (a request nobody answers here). */
    private val follows = ConcurrentHashMap<Long, MutableSet<Long>>()
    private val followRequests = ConcurrentHashMap<Long, MutableSet<Long>>()

    /** How [account] stands to [other]: 1 follows, 2 asked to follow, 3 only followed by them, 0 none. */
    private fun friendshipState(account: Long, other: Long) = when {
        follows[account]?.contains(other) == true -> 1
        followRequests[account]?.contains(other) == true -> 2
        follows[other]?.contains(account) == true -> 3
        else -> 0
    }

    /** GET friends/profile/U: how the account stands to user U, and U's public designs. */
    private fun profile(userId: Long?, account: Account): Answer {
        if (userId == null || accounts[userId] == null) return message(404, "No such user")
        return json(200, JsonObject().apply {
            addProperty("friendship_state", friendshipState(account.id, userId))
            add("projects", JsonArray().apply {
                designs.values.filter { it.get("owner")?.asLong == userId && it.get("is_public")?.takeIf { p -> p.isJsonPrimitive }?.asBoolean == true }.forEach(::add)
            })
        })
    }

    /**
     * POST friends/follow|unfollow|revoke (form: user_id): follow follows a user who follows the account (a follow back)
     * and asks to follow anyone else; unfollow stops following; revoke takes a request back. Answers the new state.
     */
    private fun befriend(call: Call, action: String, account: Account): Answer {
        val other = formFields(call).toMap()["user_id"]?.toLongOrNull()?.takeIf { accounts[it] != null && it != account.id }
            ?: return message(404, "No such user")
        val followed = follows.getOrPut(account.id) { ConcurrentHashMap.newKeySet() }
        val requested = followRequests.getOrPut(account.id) { ConcurrentHashMap.newKeySet() }
        when (action) {
            "follow" -> if (follows[other]?.contains(account.id) == true) followed.add(other) else requested.add(other)
            "unfollow" -> followed.remove(other)
            "revoke" -> requested.remove(other)
        }
        return json(200, JsonObject().apply { addProperty("friendship_state", friendshipState(account.id, other)) })
    }

    /** A user as the people lists show them: id, name, photo_url and how [account] stands to them. */
    private fun userRow(user: Account, account: Account) = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("name", nickname(user))
        addProperty("photo_url", user.profile.string("photo_url").orEmpty())
        addProperty("friendship_state", friendshipState(account.id, user.id))
    }

    /** GET friends/getfollowingforapp/0/U: the users U follows. */
    private fun following(userId: Long?, account: Account): Answer {
        if (userId == null || accounts[userId] == null) return message(404, "No such user")
        return json(200, JsonObject().apply {
            add("users", JsonArray().apply { follows[userId].orEmpty().mapNotNull { accounts[it] }.forEach { add(userRow(it, account)) } })
        })
    }

    /** GET friends/getfollowersforapp/0/U: the users who follow U. */
    private fun followers(userId: Long?, account: Account): Answer {
        if (userId == null || accounts[userId] == null) return message(404, "No such user")
        return json(200, JsonObject().apply {
            add("users", JsonArray().apply { follows.filterValues { userId in it }.keys.mapNotNull { accounts[it] }.forEach { add(userRow(it, account)) } })
        })
    }

    /** POST friends/search (form: search): the other users whose name or email holds the text, any case. */
    private fun searchUsers(call: Call, account: Account): Answer {
        val text = formFields(call).toMap()["search"]?.trim().orEmpty()
        if (text.length < 3) return message(400, "Type at least 3 characters")
        val found = accounts.values.filter { it.id != account.id && !it.deleted && !it.deactivated }
            .filter { nickname(it).contains(text, ignoreCase = true) || it.email.contains(text, ignoreCase = true) }
            .sortedBy { nickname(it).lowercase() }
        return json(200, JsonObject().apply { add("users", JsonArray().apply { found.forEach { add(userRow(it, account)) } }) })
    }

    /**
     * POST inkive/teamup (form: project_id, user_id, type "admins" or "tagged"): adds the user to the account's
     * design as a co-designer or a tagged user and tells them ("inkive" notification of that action).
     */
    private fun teamUp(call: Call, account: Account): Answer {
        val form = formFields(call).toMap()
        val type = form["type"]?.takeIf { it == "admins" || it == "tagged" } ?: return message(400, "Unknown type")
        val design = form["project_id"]?.toLongOrNull()?.let { designs[it] }?.takeIf { companyOf(it.companyId.toString(), account) != null }
            ?: return message(404, "No such project")
        val user = form["user_id"]?.toLongOrNull()?.let { accounts[it] }?.takeIf { it.id != account.id } ?: return message(404, "No such user")
        synchronized(design) {
            val team = design.get(type)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { design.add(type, it) }
            if (team.none { it.asLong == user.id }) team.add(user.id)
        }
        notifications.getOrPut(user.id) { java.util.Collections.synchronizedList(ArrayList()) }.add(JsonObject().apply {
            addProperty("id", ids.incrementAndGet().toString())
            addProperty("type", "inkive")
            addProperty("action", type)
            addProperty("user_id", account.id.toString())
            addProperty("user_name", nickname(account))
            addProperty("target_user_id", user.id.toString())
            addProperty("target_user_name", nickname(user))
            addProperty("project_id", design.get("id").asLong.toString())
            addProperty("project_name", design.string("name") ?: "")
            addProperty("requires_action", false)
            addProperty("viewed", false)
        })
        return json(200, JsonObject().apply { addProperty("added", true) })
    }

    // --- the public design feeds of the older social screens (explore/loadmore/modified/, following/loadmore/) ---

    /**
     * A page (form field page, from 1) of [FEED_PAGE_SIZE] public designs, the last changed first: all of them for
     * explore (content.lstscbook), or for [account] those of the people it shares a workspace with
     * (content.notify_objects: scrapbook_ids, and a notification per design naming its owner). morepages is 1
     * when the page is there (the first always), 0 past the last.
     */
    private fun feed(call: Call, account: Account?): Answer {
        val page = formFields(call).toMap()["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val teammates = account?.let { a -> members.values.filter { a.id in it }.flatten().toSet() - a.id }
        val all = designs.values.filter { it.get("is_public")?.takeIf { p -> p.isJsonPrimitive }?.asBoolean == true }
            .filter { teammates == null || it.get("owner")?.asLong in teammates }
            .sortedByDescending { it.string("updated_at").orEmpty() }
        val items = all.drop((page - 1) * FEED_PAGE_SIZE).take(FEED_PAGE_SIZE)
        val list = JsonArray().apply { items.forEach { add(it) } }
        val content = if (account == null) JsonObject().apply { add("lstscbook", list) } else JsonObject().apply {
            add("notify_objects", JsonObject().apply {
                add("scrapbook_ids", list)
                add("notification", JsonObject().apply { items.forEach { addProperty(it.get("id").asString, "owner ${it.get("owner")?.asString}") } })
            })
        }
        return json(200, JsonObject().apply {
            addProperty("morepages", if (page == 1 || items.isNotEmpty()) 1 else 0)
            add("content", content)
        })
    }

    /** GET affiliation/expense: the ids of the templates the account spent credit on (its profile's "owned_templates"). */
    private fun ownedTemplates(account: Account): JsonArray = account.profile.get("owned_templates") as? JsonArray ?: JsonArray()

    // --- the SSO server (sso/...): a workspace's sign-in page, and its way back to the app ---

    private fun workspaceOf(domain: String?) = companies.values.firstOrNull { domain != null && it.string("domain") == domain }

    /** GET sso/login?workspace=D: sends the browser on to the sign-in page of workspace D; a domain no workspace has is 404. */
    private fun ssoLogIn(call: Call): Answer {
        val domain = call.query["workspace"]
        workspaceOf(domain) ?: return message(404, "No workspace $domain")
        return Answer(302, location = "${baseUrl}sso/authorize?workspace=$domain")
    }

    /** GET sso/authorize?workspace=D: the workspace's sign-in form (e-mail and password). */
    private fun ssoPage(call: Call): Answer {
        val domain = workspaceOf(call.query["workspace"])?.string("domain") ?: return message(404, "No such workspace")
        return Answer(200, ("<html><body><form method=\"post\"><input type=\"hidden\" name=\"workspace\" value=\"$domain\">" +
            "<input name=\"email\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>").toByteArray(), "text/html")
    }

    /**
     * POST sso/authorize (form: workspace, email, password): a member of the workspace with the right password is sent
     * back to the app (dorderio://app/sso) with a new session's token and hash; anyone else gets 401.
     */
    private fun ssoAuthorize(call: Call): Answer {
        val form = formFields(call).toMap()
        val company = workspaceOf(form["workspace"]) ?: return message(404, "No such workspace")
        val account = findByEmail(form["email"].orEmpty())?.takeIf {
            // The page sends the password as the app does: its SHA-256, in hex.
            val sent = java.security.MessageDigest.getInstance("SHA-256").digest(form["password"].orEmpty().toByteArray()).joinToString("") { b -> "%02x".format(b) }
            hashPassword(sent, it.salt).contentEquals(it.passwordHash) &&
                members[company.get("id").asLong]?.contains(it.id) == true
        } ?: return message(401, "Wrong credentials")
        return Answer(302, location = "dorderio://app/sso?user_token=${newSession(account)}&user_hash=${account.hash}")
    }

    // --- support tickets (support/tickets: this port's name, no file names the request) ---

    /** Ticket id -> the ticket: its subject, comment, reply address, kind, the sender's account (none for a guest) and messages. */
    val tickets = ConcurrentHashMap<Long, JsonObject>()

    /** Opens a ticket from a report ({subject, comment, email, type, ...}); a report needs a subject and a comment or a kind. */
    private fun openTicket(call: Call): Answer {
        val body = call.json ?: return message(400, "Expected a JSON body")
        if (body.string("subject").isNullOrBlank() || (body.string("comment").isNullOrBlank() && body.string("type").isNullOrBlank()))
            return message(400, "Missing subject or comment")
        val id = ids.incrementAndGet()
        tickets[id] = body.deepCopy().apply {
            addProperty("id", id)
            accountOf(call)?.let { addProperty("account", it.id) }
            add("messages", JsonArray())
            addProperty("created_at", Instant.now().toString())
        }
        return json(201, tickets.getValue(id))
    }

    /** Adds a message ({message, data}) to ticket [id]; the latest data is the ticket's. */
    private fun addToTicket(call: Call, id: Long?): Answer {
        val ticket = id?.let { tickets[it] } ?: return message(404, "No such ticket")
        val body = call.json ?: return message(400, "Expected a JSON body")
        if (body.string("message").isNullOrBlank()) return message(400, "Empty message")
        ticket.getAsJsonArray("messages").add(body.string("message"))
        body.getAsJsonObject("data")?.let { ticket.add("data", it) }
        return json(201, ticket)
    }

    // --- print orders: addresses (business/address), quotes (print/quote), coupons ---

    /** Account id -> its addresses by id. */
    private val addressBook = ConcurrentHashMap<Long, MutableMap<Long, JsonObject>>()
    /** Promise uid of a quoted shipping method -> the account it was quoted for. */
    private val printPromises = ConcurrentHashMap<String, Long>()

    /** The shipping methods, page price, tax rate, currency and coupons of print orders (data/print/shipping.json). */
    private fun printData(): JsonObject = JsonParser.parseString(File(dataDir(), "print/shipping.json").readText()) as JsonObject

    /** Lists (GET) and adds (POST) the account's addresses; reads (GET) and removes (DELETE) one by [id]. */
    private fun addresses(call: Call, id: Long?, account: Account): Answer {
        val book = addressBook.getOrPut(account.id) { ConcurrentHashMap() }
        return when {
            id == null && call.method == "GET" -> json(200, JsonArray().apply { book.values.forEach { add(it) } })
            id == null && call.method == "POST" -> {
                val body = call.json ?: return message(400, "Expected a JSON body")
                val missing = listOf("firstName", "lastName", "line1", "city", "postalCode", "country").filter { body.string(it).isNullOrBlank() }
                if (missing.isNotEmpty()) return message(400, "Missing ${missing.joinToString()}")
                val address = body.deepCopy().apply { addProperty("id", ids.incrementAndGet()) }
                book[address.get("id").asLong] = address
                json(201, address)
            }
            id != null && call.method == "GET" -> book[id]?.let { json(200, it) } ?: message(404, "No address $id")
            id != null && call.method == "DELETE" -> if (book.remove(id) != null) Answer(204) else message(404, "No address $id")
            else -> message(405, "Not allowed")
        }
    }

    /**
     * Prices a print order ({order, address_id}): the page price times its pages and copies, the tax on
     * it, and the shipping methods to the address's country (else the "*" ones), each with a promise uid.
     */
    private fun quote(call: Call, account: Account): Answer {
        val body = call.json ?: return message(400, "Expected a JSON body")
        val addressId = body.get("address_id")?.takeIf { !it.isJsonNull }?.asLong ?: return message(400, "No address_id")
        val address = addressBook[account.id]?.get(addressId) ?: return message(404, "No address $addressId")
        val order = body.getAsJsonObject("order") ?: JsonObject()
        val pages = order.getAsJsonArray("pages")?.size()?.takeIf { it > 0 }
            ?: order.getAsJsonObject("item")?.getAsJsonArray("ids")?.size()?.takeIf { it > 0 } ?: 1
        val copies = order.get("quantity")?.takeIf { !it.isJsonNull }?.asInt?.coerceAtLeast(1) ?: 1
        val data = printData()
        val price = Math.round(data.get("page_price").asDouble * pages * copies * 100) / 100.0
        val shipping = data.getAsJsonObject("shipping")
        val methods = (shipping.getAsJsonArray(address.string("country")?.uppercase()) ?: shipping.getAsJsonArray("*")).deepCopy()
        methods.forEach { method ->
            val uid = java.util.UUID.randomUUID().toString()
            printPromises[uid] = account.id
            method.asJsonObject.addProperty("promise_uid", uid)
        }
        val orderId = order.get("id")?.asLong?.takeIf { it > 0 } ?: ids.incrementAndGet()
        return json(200, JsonObject().apply {
            addProperty("id", orderId)
            addProperty("currency", data.get("currency").asString)
            addProperty("price", price)
            addProperty("tax", Math.round(price * data.get("tax_rate").asDouble * 100) / 100.0)
            add("shipping_methods", methods)
        })
    }

    /**
     * Makes a print order of the pages sent ({project_id, pages: [{id, unit, width, height}], product_type}): the
     * products of data/print/shipping.json whose longest side holds the longest page (in mm; 412 when none does), and
     * for the asked product (else the first) the sizes of the first page's proportions (its own, then each A-step
     * larger that the product holds), its quantities and sides; the order takes the first of each.
     */
    private fun printOrder(call: Call): Answer {
        val body = call.json ?: return message(400, "Expected a JSON body")
        val pages = body.getAsJsonArray("pages")?.map { it.asJsonObject }?.takeIf { it.isNotEmpty() } ?: return message(400, "No pages")
        val sides = pages.map { p -> listOf("width", "height").map { (p.get(it)?.asDouble ?: 0.0) * (mapOf("cm" to 10.0, "in" to 25.4)[p.string("unit")] ?: 1.0) } }
        val products = printData().getAsJsonObject("products")
        val fitting = products.keySet().filter { products.getAsJsonObject(it).get("max_mm").asDouble >= sides.maxOf { s -> s.max() } }
        if (fitting.isEmpty()) return message(412, "No product takes these pages")
        val type = body.string("product_type")?.takeIf { it in fitting } ?: fitting.first()
        val product = products.getAsJsonObject(type)
        val sizes = JsonArray().apply {
            (0..3).map { k -> sides[0].map { it * Math.pow(Math.sqrt(2.0), k.toDouble()) } }
                .filter { it.min() > 0 && it.max() <= product.get("max_mm").asDouble }.forEach { add("%.0fx%.0f".format(it[0], it[1])) }
        }
        val id = ids.incrementAndGet()
        val pageIds = JsonArray().apply { pages.forEach { add(it.get("id")) } }
        return json(200, JsonObject().apply {
            addProperty("id", id)
            addProperty("orderId", id.toString())
            add("pages", pageIds)
            add("item", JsonObject().apply { add("ids", pageIds) })
            addProperty("productType", type)
            if (sizes.size() > 0) add("size", sizes[0])
            add("quantity", product.getAsJsonArray("quantities")[0])
            add("sideType", product.getAsJsonArray("side_types")[0])
            add("options", JsonObject().apply {
                add("productTypes", JsonArray().apply { fitting.forEach { add(it) } })
                add("choices", JsonObject().apply {
                    add("size", sizes)
                    add("quantity", product.getAsJsonArray("quantities"))
                    add("side_type", product.getAsJsonArray("side_types"))
                })
            })
        })
    }

    /** Whether [code] is a print coupon, and its percent off. */
    private fun coupon(code: String, account: Account): Answer {
        val percent = printData().getAsJsonObject("coupons").get(code.uppercase())?.asInt
        return json(200, JsonObject().apply {
            addProperty("valid", percent != null)
            if (percent != null) addProperty("percent_off", percent)
        })
    }

    // --- scheduled posts (schedulepost/...) ---

    /** Post id -> the scheduled post; its "user_id" is the account that scheduled it. */
    private val scheduledPosts = ConcurrentHashMap<Long, JsonObject>()

    /**
     * POST schedulepost/addpost `{design_id, project_id, post_image, posts: [{social_network_type,
     * social_network_id, schedule_time}], additional_data}`: stores one post for each entry of a design
     * the user can open and answers them (201). Scheduling needs an unexpired plan (402 without one).
     * Nothing is posted to a network here: the posting service can't be had.
     */
    private fun addScheduledPosts(call: Call, account: Account): Answer {
        val body = call.json ?: return message(400, "Expected a JSON body")
        if (!hasPlan(account)) return message(402, "Scheduling needs a business plan")
        val design = body.string("design_id")?.toLongOrNull()?.let { designs[it] }
            ?.takeIf { companyOf(it.companyId.toString(), account) != null } ?: return message(404, "No such design")
        val entries = body.getAsJsonArray("posts")?.mapNotNull { it as? JsonObject }.orEmpty()
        if (entries.isEmpty() || entries.any { it.string("social_network_type").isNullOrEmpty() || it.string("schedule_time").isNullOrEmpty() })
            return message(400, "Each post needs its network and time")
        val answer = JsonArray()
        entries.forEach { entry ->
            val id = ids.incrementAndGet()
            val post = entry.deepCopy().apply {
                addProperty("id", id)
                addProperty("user_id", account.id)
                addProperty("design_id", design.get("id").asLong)
                addProperty("project_id", body.string("project_id") ?: design.get("id").asString)
                addProperty("post_image", body.string("post_image").orEmpty())
                add("additional_data", body.getAsJsonObject("additional_data") ?: JsonObject())
                addProperty("posted", 0)
                addProperty("modified_at", System.currentTimeMillis())
            }
            scheduledPosts[id] = post
            answer.add(post)
        }
        return json(201, answer)
    }

    /** POST schedulepost/editpost `{post_ids, edit_data}`: sets the fields of edit_data on the user's posts named (404 for none). */
    private fun editScheduledPosts(call: Call, account: Account): Answer {
        val body = call.json ?: return message(400, "Expected a JSON body")
        val edits = body.getAsJsonObject("edit_data") ?: return message(400, "No edit_data")
        val posts = body.getAsJsonArray("post_ids")?.mapNotNull { it.asString.toLongOrNull()?.let(scheduledPosts::get) }
            ?.filter { it.get("user_id").asLong == account.id }.orEmpty()
        if (posts.isEmpty()) return message(404, "No such post")
        posts.forEach { post ->
            edits.entrySet().forEach { (key, value) -> post.add(key, value.deepCopy()) }
            post.addProperty("modified_at", System.currentTimeMillis())
        }
        return json(200, JsonArray().apply { posts.forEach(::add) })
    }

    /** GET schedulepost/getposts: the user's scheduled posts, soonest first. */
    private fun listScheduledPosts(account: Account): Answer = json(200, JsonArray().apply {
        scheduledPosts.values.filter { it.get("user_id").asLong == account.id }.sortedBy { it.string("schedule_time") }.forEach(::add)
    })

    /** POST schedulepost/deletepost `{post_ids}`: removes the user's posts named (404 when none is theirs). */
    private fun deleteScheduledPosts(call: Call, account: Account): Answer {
        val ids = call.json?.getAsJsonArray("post_ids")?.mapNotNull { it.asString.toLongOrNull() }.orEmpty()
            .filter { scheduledPosts[it]?.get("user_id")?.asLong == account.id }
        if (ids.isEmpty()) return message(404, "No such post")
        ids.forEach { scheduledPosts.remove(it) }
        return json(200, JsonObject().apply { addProperty("deleted", ids.size) })
    }

    // --- the Pinterest API (pinterest/v1/...) ---

    /** Access token of a connected Pinterest account -> the app account it belongs to. */
    private val pinterestTokens = ConcurrentHashMap<String, Long>()
    /** App account id -> the boards of its connected Pinterest account, newest first. */
    private val pinterestBoards = ConcurrentHashMap<Long, MutableList<JsonObject>>()
    private const val BOARDS_PAGE_SIZE = 25

    /**
     * Connects a Pinterest account to the app account of [email], as its sign-in (OAuth, not
     * rebuilt here) would, and returns the access token the app is given for it; null for no such account.
     */
    @JvmStatic
    fun connectPinterest(email: String): String? {
        val account = accounts.values.firstOrNull { it.email.equals(email, true) && !it.deleted } ?: return null
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        pinterestTokens[token] = account.id
        return token
    }

    /** Gives the account of [email] [count] credits more, as a bought credit pack would (the billing stand-in sells none). */
    @JvmStatic
    fun addCredits(email: String, count: Int) {
        val account = accounts.values.first { it.email.equals(email, true) && !it.deleted }
        account.profile.addProperty("credits", (account.profile.get("credits")?.asInt ?: 0) + count)
    }

    /** Codes of the Pinterest sign-in stand-in -> the app account that signed in; each is traded once. */
    private val pinterestCodes = ConcurrentHashMap<String, Long>()

    /** Signs the account of [email] in to Pinterest as its OAuth page would: the code its redirect brings back. */
    @JvmStatic
    fun authorizePinterest(email: String): String? {
        val account = accounts.values.firstOrNull { it.email.equals(email, true) && !it.deleted } ?: return null
        val code = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        pinterestCodes[code] = account.id
        return code
    }

    /**
     * GET pinterest/oauth/?redirect_uri=...&state=...: Pinterest's sign-in page once the user has signed in there as the
     * account that the setting stubs.pinterest.account (env STUBS_PINTEREST_ACCOUNT) names: a redirect to redirect_uri
     * with that account's code ([authorizePinterest]) and the same state; with none (or no such account), with
     * error=access_denied, as a user who cancels.
     */
    private fun pinterestSignIn(call: Call): Answer {
        val redirect = call.query["redirect_uri"] ?: return message(400, "No redirect_uri")
        val code = com.dorderio.stubs.StandInSettings.get("stubs.pinterest.account")?.let { authorizePinterest(it) }
        val answer = (if (code != null) "code=$code" else "error=access_denied") +
            (call.query["state"]?.let { "&state=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")
        return Answer(302, location = redirect + (if ('?' in redirect) "&" else "?") + answer)
    }

    /** GET schedulepost/pinterest?code=...: trades the sign-in's code for a Pinterest access token of the account (400 for an unknown one). */
    private fun pinterestCodeHandOff(call: Call, account: Account): Answer {
        val code = call.query["code"] ?: return message(400, "No code")
        if (!pinterestCodes.remove(code, account.id)) return message(400, "Unknown code")
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        pinterestTokens[token] = account.id
        return json(200, JsonObject().apply { addProperty("access_token", token) })
    }

    /**
     * me/boards (GET, paged by "cursor"), me/search/boards (GET, boards whose name holds "query")
     * and boards (POST, form field "name": a new board): all for the account of "access_token"
     * (401 without a known one). A page has [BOARDS_PAGE_SIZE] boards and, when more follow, a
     * "page" with the next cursor.
     */
    private fun pinterest(call: Call, p: List<String>): Answer {
        val accountId = call.query["access_token"]?.let { pinterestTokens[it] } ?: return message(401, "Authorization failed")
        val boards = pinterestBoards.getOrPut(accountId) { java.util.Collections.synchronizedList(mutableListOf()) }
        return when {
            p == listOf("boards") && call.method == "POST" -> {
                val name = formFields(call).firstOrNull { it.first == "name" }?.second?.trim()
                if (name.isNullOrEmpty()) return message(400, "A board needs a name")
                val board = JsonObject().apply {
                    addProperty("id", ids.incrementAndGet().toString())
                    addProperty("name", name)
                }
                boards.add(0, board)
                json(200, JsonObject().apply { add("data", board) })
            }
            (p == listOf("me", "boards") || p == listOf("me", "search", "boards")) && call.method == "GET" -> {
                val query = if (p.size == 3) call.query["query"].orEmpty() else ""
                val matching = synchronized(boards) { boards.filter { it.get("name").asString.contains(query, true) } }
                val from = call.query["cursor"]?.toIntOrNull()?.coerceIn(0, matching.size) ?: 0
                val to = minOf(from + BOARDS_PAGE_SIZE, matching.size)
                json(200, JsonObject().apply {
                    add("data", JsonArray().apply { matching.subList(from, to).forEach { add(it) } })
                    if (to < matching.size) add("page", JsonObject().apply { addProperty("cursor", to.toString()) })
                })
            }
            else -> message(404, "No route for ${call.method} pinterest/v1/${p.joinToString("/")}")
        }
    }

    // --- store purchases ---

    /** Order id -> the account that holds it. */
    private val orders = ConcurrentHashMap<String, Long>()

    /**
     * Validates a store purchase: the token must be one the billing stand-in issued, for the product
     * named; an order held by another account is a conflict (409). A subscription extends the
     * user's "pro" plan by its period from now.
     */
    /** Cancels all of the account's subscriptions (before it is deleted): its plans end now. */
    private fun cancelSubscriptions(account: Account): Answer {
        account.profile.remove("plans_expiration")
        return Answer(204)
    }

    private fun storePurchase(call: Call, account: Account): Answer {
        val body = call.json ?: return message(400, "Expected a JSON body")
        val product = body.string("subscription_id") ?: body.string("product_id") ?: return message(400, "No product")
        val purchase = com.dorderio.stubs.PlayBillingStandIn.issuedPurchase(body.string("purchase_token"))
            ?: return message(400, "Unknown purchase token")
        if (product !in purchase.skus) return message(400, "The purchase is not for $product")
        val order = purchase.orderId ?: purchase.purchaseToken
        val holder = orders.putIfAbsent(order, account.id)
        if (holder != null && holder != account.id) return message(409, "The purchase belongs to another account")
        if (!body.has("subscription_id")) return message(400, "Unknown product $product")
        val days = when {
            ".yearly." in product -> 365L
            ".weekly." in product -> 7L
            else -> 30L
        }
        val expires = Instant.ofEpochMilli(purchase.purchaseTime).plusSeconds(days * 86_400)
            .let { if (it.isAfter(Instant.now())) it else Instant.now().plusSeconds(days * 86_400) }
            .truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()
        val plans = account.profile.get("plans_expiration") as? JsonObject ?: JsonObject()
        plans.addProperty("pro", expires)
        account.profile.add("plans_expiration", plans)
        return json(200, JsonObject().apply {
            addProperty("status", "valid")
            addProperty("expires", expires)
        })
    }

    // --- accounts and sessions ---

    private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    private fun hashPassword(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded

    private fun randomHex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun findByEmail(email: String) = accounts.values.firstOrNull { !it.deleted && it.email.equals(email, ignoreCase = true) }

    private fun signUp(call: Call): Answer {
        val body = call.json ?: return message(400, "Invalid body")
        val email = body.string("email")?.trim().orEmpty()
        val password = body.string("password").orEmpty()
        if (!emailRegex.matches(email)) return message(400, "Not a valid email")
        if (password.isEmpty() && body.string("auth_type") == null) return message(400, "Password required")
        if (findByEmail(email) != null) return message(409, "Email already registered")
        val salt = ByteArray(16).also(random::nextBytes)
        val account = Account(ids.incrementAndGet(), email, salt, hashPassword(password, salt), randomHex(16), JsonObject())
        body.get("details")?.takeIf { it.isJsonArray }?.let { account.profile.add("details", it) }
        body.string("locale")?.let { account.profile.addProperty("locale", it) }
        // A Google or Facebook sign-up: the account signs in again with that service's user id.
        body.string("auth_type")?.let { account.profile.addProperty("auth_type", it) }
        body.string("auth_id")?.let { account.profile.addProperty("auth_id", it) }
        body.get("notifications")?.takeIf { !it.isJsonNull }?.let { account.profile.add("notifications", it) }
        accounts[account.id] = account
        // The app takes 200 as a created account (SignInGoogleResponse, FacebookSignInResponse)
        return json(200, userJson(account, newSession(account)))
    }

    private fun logIn(call: Call): Answer {
        val body = call.json ?: return message(400, "Invalid body")
        val authType = body.string("auth_type")
        val account: Account
        if (authType != null) {
            // Google or Facebook: the service vouched for its user (its token can't be checked here).
            val authId = body.string("auth_id") ?: return message(400, "auth_id required")
            account = accounts.values.firstOrNull {
                !it.deleted && it.profile.string("auth_type") == authType && it.profile.string("auth_id") == authId
            } ?: return message(404, "User does not exist")
        } else {
            val email = body.string("email")?.trim().orEmpty()
            if (!emailRegex.matches(email)) return message(400, "Not a valid email")
            account = findByEmail(email) ?: return message(404, "User does not exist")
            val password = body.string("password").orEmpty()
            // No password (the app's email-first check, or an account made through Google or Facebook) matches none.
            if (password.isEmpty() || !hashPassword(password, account.salt).contentEquals(account.passwordHash))
                return message(401, "Wrong credentials")
        }
        val reactivate = call.query["reactivate_account"] == "true"
        if (account.deactivated) {
            if (!reactivate) return message(423, "Account deactivated")
            account.deactivated = false
            return json(202, userJson(account, newSession(account)))
        }
        return json(200, userJson(account, newSession(account)))
    }

    /** Reset token -> the account whose password it may set (the link the reset email would carry). */
    private val passwordResets = ConcurrentHashMap<String, Long>()

    /** A password reset for the account of "email": a reset token is issued ("type": "success"); no such account is 404. */
    private fun requestPasswordReset(call: Call): Answer {
        val email = call.json?.string("email")?.trim().orEmpty()
        val account = findByEmail(email) ?: return json(404, JsonObject().apply {
            addProperty("type", "error")
            addProperty("message", "User does not exist")
        })
        passwordResets[randomHex(24)] = account.id
        return json(200, JsonObject().apply { addProperty("type", "success") })
    }

    private fun newSession(account: Account): String = randomHex(24).also { sessions[it] = account.id }

    /** The account of the session the call carries: cookie user_token/user_hash, or Basic token:hash. */
    private fun accountOf(call: Call): Account? {
        val cookies = call.headers["cookie"].orEmpty().split(';').map { it.trim() }
            .filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        var token = cookies["user_token"]
        var hash = cookies["user_hash"]
        val auth = call.headers["authorization"]
        if ((token.isNullOrEmpty() || hash.isNullOrEmpty()) && auth != null && auth.startsWith("Basic ")) {
            val pair = String(Base64.getDecoder().decode(auth.removePrefix("Basic ").trim()), Charsets.UTF_8)
            token = pair.substringBefore(':')
            hash = pair.substringAfter(':', "")
        }
        val account = token?.let { sessions[it] }?.let { accounts[it] } ?: return null
        return account.takeIf { it.hash == hash && !it.deleted && !it.deactivated }
    }

    /** Ends the session the call carries. */
    private fun logOut(call: Call): Answer {
        val account = accountOf(call) ?: return message(403, "Not signed in")
        val token = call.headers["cookie"].orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("user_token=") }?.substringAfter('=')
            ?: String(Base64.getDecoder().decode(call.headers["authorization"].orEmpty().removePrefix("Basic ").trim()), Charsets.UTF_8).substringBefore(':')
        sessions.remove(token)
        return json(200, JsonObject().apply { addProperty("id", account.id) })
    }

    private fun signedIn(call: Call, block: (Account) -> Answer): Answer {
        val account = accountOf(call) ?: return message(403, "Not signed in")
        return block(account)
    }

    private fun userJson(account: Account, token: String? = null) = JsonObject().apply {
        addProperty("id", account.id)
        addProperty("email", account.email)
        addProperty("nickname", nickname(account))
        addProperty("user_hash", account.hash)
        addProperty("validated", account.profile.get("validated")?.asBoolean ?: false)
        add("details", account.profile.get("details") ?: JsonArray())
        add("roles", JsonArray().apply { add("ROLE_USER") })
        add("plans_expiration", account.profile.get("plans_expiration") ?: JsonObject())
        addProperty("credits", account.profile.get("credits")?.asInt ?: 0)
        add("flavours", JsonArray())
        addProperty("email_token", account.hash.take(8))
        for (key in listOf("locale", "notifications", "paper_measure_unit", "seen_pages"))
            account.profile.get(key)?.let { add(key, it) }
        if (token != null)
            add("credentials", JsonObject().apply {
                addProperty("token", token)
                addProperty("hash", account.hash)
            })
    }

    private fun nickname(account: Account): String {
        val details = account.profile.get("details")?.takeIf { it.isJsonArray }?.asJsonArray ?: return account.email.substringBefore('@')
        fun detail(type: String) = details.mapNotNull { it as? JsonObject }.firstOrNull { it.string("type") == type }?.string("content")
        return detail("full_name") ?: listOfNotNull(detail("first_name"), detail("last_name")).joinToString(" ").ifEmpty { account.email.substringBefore('@') }
    }

    private fun me(call: Call, account: Account): Answer = when (call.method) {
        "GET" -> json(200, userJson(account))
        "DELETE" -> {
            if (call.query["hard"] == "true") account.deleted = true else account.deactivated = true
            sessions.entries.removeIf { it.value == account.id }
            Answer(204)
        }
        "PUT", "PATCH" -> {
            call.json?.entrySet()?.forEach { (key, value) ->
                if (key == "details" && value.isJsonArray) account.profile.add(key, mergeDetails(account.profile.get(key), value.asJsonArray))
                else if (key in setOf("locale", "notifications", "paper_measure_unit", "seen_pages")) account.profile.add(key, value)
            }
            json(200, userJson(account))
        }
        else -> message(405, "Method not allowed")
    }

    /** A profile update sends only the details it changes: each replaces the stored one of its type. */
    private fun mergeDetails(stored: JsonElement?, changes: JsonArray): JsonArray {
        val types = changes.mapNotNull { it.asJsonObject.get("type")?.asString }.toSet()
        return JsonArray().apply {
            stored?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.asJsonObject.get("type")?.asString !in types }?.forEach(::add)
            changes.forEach(::add)
        }
    }

    // --- workspaces, memberships, designs and folders ---

    private fun companyOf(id: String?, account: Account): JsonObject? =
        id?.toLongOrNull()?.let { companies[it] }?.takeIf { members[it.get("id").asLong]?.contains(account.id) == true }
            // A user in no workspace works in their own, under their user id (the app's getActiveCompanyIdBase), which
            // the sign-in's checks name 1 (the app's getDorderioCompany).
            ?: id?.takeIf { it == account.id.toString() || it == "1" }?.let { JsonObject().apply { addProperty("id", account.id) } }

    /** The workspace as answered: on a business plan ("has_pro") while one of its members holds an unexpired plan. */
    private fun withPlan(company: JsonObject) = company.deepCopy().apply {
        addProperty("has_pro", members[get("id").asLong].orEmpty().any { id -> accounts[id]?.let(::hasPlan) == true })
        // A workspace always carries its details (empty until set): the stock search waits for them (SearchWithProvidersAndLicenses).
        if (get("details") !is JsonObject) add("details", JsonObject())
    }

    /**
     * A guest's lists: the app sends a guest's calls with no session, for workspace 0 (its id when no user is signed
     * in). A guest keeps its PDFs on the device, and nothing files a design or folder under 0 here, so they list what 0 holds; the templates are everyone's.
     */
    private fun guestList(call: Call, kind: String): Answer = when (kind) {
        "designs" -> json(200, JsonArray().apply { designs.values.filter { it.companyId == 0L }.forEach(::add) })
        "designs-folders" -> designFolders(call, 0L, null, null)
        "templates" -> templates(call)
        else -> message(403, "Not signed in")
    }

    private fun companies(call: Call, rest: List<String>, account: Account): Answer {
        if (rest.isEmpty()) return when (call.method) {
            "POST" -> {
                val body = call.json ?: return message(400, "Invalid body")
                val name = body.string("name")?.trim()
                if (name.isNullOrEmpty()) return message(400, "Name required")
                val id = ids.incrementAndGet()
                val company = body.deepCopy().apply {
                    addProperty("id", id)
                    addProperty("name", name)
                    if (string("domain").isNullOrEmpty()) addProperty("domain", name.lowercase().replace(Regex("[^a-z0-9]+"), "-") + "-$id")
                    addProperty("created_at", Instant.now().toString())
                }
                companies[id] = company
                members.getOrPut(id) { ConcurrentHashMap.newKeySet() }.add(account.id)
                json(201, withPlan(company))
            }
            "GET" -> json(200, JsonArray().apply { companies.values.filter { companyOf(it.get("id").asString, account) != null }.map(::withPlan).forEach(::add) })
            else -> message(405, "Method not allowed")
        }
        val company = companyOf(rest[0], account) ?: return message(404, "No such workspace")
        val companyId = company.get("id").asLong
        return when (rest.getOrNull(1)) {
            null -> if (call.method == "GET") json(200, withPlan(company))
                else if (call.method == "PUT") updateWorkspace(call, company, account) else message(405, "Method not allowed")
            "memberships" -> membership(call, rest.getOrNull(2), companyId, account)
            "placeholders" -> if (call.method == "GET") json(200, company.get("placeholders") ?: JsonArray()) else message(405, "Method not allowed")
            "designs" -> if (rest.getOrNull(3) == "permissions") designPermissions(call, companyId, rest[2].toLongOrNull(), rest.getOrNull(4)?.toLongOrNull(), rest.size > 4)
                else designs(call, companyId, rest.getOrNull(2)?.toLongOrNull(), rest.size > 2, account)
            "templates" -> if (call.method == "GET" && rest.size == 2) templates(call)
                else if (call.method == "GET" && rest.size == 3) templateList().firstOrNull { it.string("id") == rest[2] }?.let { json(200, it) } ?: message(404, "No such template")
                else message(405, "Method not allowed")
            "automations" -> automations(call, companyId, rest.getOrNull(2), account)
            "designs-folders" -> designFolders(call, companyId, rest.getOrNull(2)?.toLongOrNull(), rest.getOrNull(3))
            "search" -> if (call.method == "GET") searchMls(call, company) else message(405, "Method not allowed")
            "ai" -> if (call.method == "POST" && rest.size == 3 && rest[2] == "text") writeAiTexts(call)
                else if (call.method == "POST" && rest.size <= 3 && rest.getOrNull(2) in setOf(null, "logo")) generateAiImage(call, rest.size == 3)
                else message(405, "Method not allowed")
            else -> message(404, "No route for ${call.method} ${call.path}")
        }
    }

    /**
     * GET brand/companies/{id}/search?search_term=&search_key=&offset= : the listings of the workspace's MLS feed
     * ("mls", data/mls/<feed>.json) whose search_key field holds the term (any case), ten a page; offset is the
     * 1-based page. A page past the end is empty.
     */
    private fun searchMls(call: Call, company: JsonObject): Answer {
        val feed = company.string("mls") ?: return message(404, "No MLS feed")
        val file = File(dataDir(), "mls/${feed.replace(Regex("[^A-Za-z0-9_-]"), "")}.json").takeIf { it.isFile } ?: return message(404, "No MLS feed")
        val key = call.query["search_key"] ?: return message(400, "No search key")
        val term = call.query["search_term"].orEmpty().lowercase()
        val page = (call.query["offset"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val matching = (JsonParser.parseString(file.readText()) as JsonArray).map { it.asJsonObject }
            .filter { it.string(key)?.lowercase()?.contains(term) == true }
        return json(200, JsonArray().apply { matching.drop((page - 1) * 10).take(10).forEach(::add) })
    }

    // --- AI images ---

    /**
     * POST brand/companies/{id}/ai `{prompt, size ("WxH"), artStyle, format}` or .../ai/logo `{prompt, companyName,
     * industryName, colour ("#rrggbb"), style, text}`: draws a PNG from the words (a background hashed from them, the
     * company name when text is set, else the prompt), stores it as an upload and answers its URL as the body.
     */
    private fun generateAiImage(call: Call, logo: Boolean): Answer {
        val body = call.json ?: return message(400, "Invalid body")
        val prompt = body.string("prompt")?.trim().orEmpty()
        val name = body.string("companyName")?.trim().orEmpty()
        if (prompt.isEmpty() && (!logo || name.isEmpty()))
            return json(400, JsonObject().apply { addProperty("message", "Prompt required"); addProperty("error", "Prompt required") })
        val size = if (logo) listOf(512, 512) else (body.string("size") ?: "1024x1024").split('x').map { it.toIntOrNull()?.coerceIn(64, 2048) ?: 1024 }
        val seed = (prompt + "|" + name + "|" + (body.string("artStyle") ?: body.string("style"))).hashCode()
        val image = java.awt.image.BufferedImage(size[0], size.getOrElse(1) { size[0] }, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = body.string("colour")?.let { runCatching { java.awt.Color.decode(it) }.getOrNull() } ?: java.awt.Color(seed and 0xFFFFFF)
        g.fillRect(0, 0, image.width, image.height)
        g.color = if (g.color.red + g.color.green + g.color.blue > 382) java.awt.Color.BLACK else java.awt.Color.WHITE
        g.font = java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, image.width / 12)
        (if (logo && body.get("text")?.asBoolean == true) listOf(name) else prompt.split(Regex("\\s+")).chunked(3).map { it.joinToString(" ") })
            .forEachIndexed { i, line -> g.drawString(line, image.width / 16, image.height / 4 + i * g.font.size * 5 / 4) }
        g.dispose()
        val stored = File(uploadDir, randomHex(12)).also { javax.imageio.ImageIO.write(image, "png", it) }
        val path = "uploads/ai/${randomHex(8)}.png"
        uploads[path] = stored to "image/png"
        return Answer(200, (baseUrl + path).toByteArray(), "text/plain")
    }

    /**
     * POST brand/companies/{id}/ai/text `{prompt, language}`: writes three texts from the prompt's words (a headline of
     * its longest words, the prompt as a sentence, those words as hashtags), answered as `{texts}`.
     */
    private fun writeAiTexts(call: Call): Answer {
        val prompt = call.json?.string("prompt")?.trim().orEmpty()
        if (prompt.isEmpty()) return json(400, JsonObject().apply { addProperty("message", "Prompt required") })
        val words = prompt.split(Regex("[^\\p{L}\\p{N}']+")).filter { it.isNotEmpty() }
        val main = words.sortedByDescending { it.length }.take(4)
        val headline = words.filter { it in main }.joinToString(" ") { it.replaceFirstChar(Char::titlecase) }
        val sentence = prompt.replaceFirstChar(Char::titlecase).trimEnd('.', '!', '?') + "."
        val tags = main.joinToString(" ") { "#" + it.lowercase() }
        return json(200, JsonObject().apply { add("texts", JsonArray().apply { listOf(headline, sentence, tags).distinct().forEach { add(it) } }) })
    }

    /**
     * POST images/remove-background `{image}` (an upload's URL): the pixels near the colour of its top-left corner
     * become transparent; the PNG is stored as an upload ending "_bgr.png", answered as `expected_output`.
     */
    private fun removeBackground(call: Call): Answer {
        val url = call.json?.string("image") ?: return message(400, "Image required")
        val source = uploads[url.removePrefix(baseUrl)]?.first?.let { javax.imageio.ImageIO.read(it) } ?: return message(404, "No such image: $url")
        val image = java.awt.image.BufferedImage(source.width, source.height, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        val corner = source.getRGB(0, 0)
        fun near(a: Int, b: Int) = (0..16 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 24 }
        for (y in 0 until source.height) for (x in 0 until source.width)
            source.getRGB(x, y).let { image.setRGB(x, y, if (near(it, corner)) 0 else it or (255 shl 24)) }
        val stored = File(uploadDir, randomHex(12)).also { javax.imageio.ImageIO.write(image, "png", it) }
        val path = "uploads/images/${randomHex(8)}_bgr.png"
        uploads[path] = stored to "image/png"
        return json(200, JsonObject().apply { addProperty("expected_output", baseUrl + path) })
    }

    // --- brand kit ---

    /** The brand kit asset kinds, each under brand/companies/{owner}/{kind}. */
    private val brandKitKeys = setOf("colors", "palettes", "fonts", "images", "logos", "icons", "videos", "texts", "contents", "folders")
    /** "owner/kind" -> asset id -> asset; the owner is a workspace or a user's own kit (the user's id). */
    private val brandKits = ConcurrentHashMap<String, MutableMap<Long, JsonObject>>()

    /**
     * A workspace's (its members') or a user's own (that user's) brand kit assets of one kind: GET lists them by
     * position (limit/first page them, smart_asset_types picks texts of those types), POST adds one, PATCH/PUT
     * changes one, DELETE removes one.
     */
    private fun brandKit(call: Call, rest: List<String>, account: Account): Answer {
        val owner = rest[0].toLongOrNull() ?: return message(404, "No such brand kit")
        if (owner != account.id && companyOf(rest[0], account) == null) return message(403, "Not your brand kit")
        val assets = brandKits.getOrPut("$owner/${rest[1]}") { ConcurrentHashMap() }
        val id = rest.getOrNull(2)
        if (id == null) return when (call.method) {
            "GET" -> {
                val types = call.query["smart_asset_types"]?.split(',')?.filter { it.isNotEmpty() }
                val listed = assets.values
                    .filter { types == null || it.string("smart_asset_type") in types }
                    .sortedWith(compareBy({ it.get("position")?.asInt ?: 0 }, { it.get("id").asLong }))
                val first = call.query["first"]?.toIntOrNull() ?: 0
                val limit = call.query["limit"]?.toIntOrNull() ?: listed.size
                json(200, JsonArray().apply { listed.drop(first).take(limit).forEach { add(withResource(owner, rest[1], it)) } })
            }
            "POST" -> {
                val body = call.json ?: return message(400, "Invalid body")
                // A font sent without its family is named by its first file's naming table
                (body.get("data") as? JsonObject)?.takeIf { rest[1] == "fonts" && it.string("family").isNullOrEmpty() }?.let { data ->
                    fontFamilyOf(data)?.let { data.addProperty("family", it); data.addProperty("name", it) }
                }
                val newId = ids.incrementAndGet()
                val asset = body.deepCopy().apply {
                    addProperty("id", newId)
                    addProperty("owner", owner)
                    if (!has("position")) addProperty("position", assets.size)
                    addProperty("created_at", Instant.now().toString())
                }
                assets[newId] = asset
                json(201, asset)
            }
            else -> message(405, "Method not allowed")
        }
        val asset = id.toLongOrNull()?.let { assets[it] } ?: return message(404, "No such asset")
        return when (call.method) {
            "GET" -> json(200, withResource(owner, rest[1], asset))
            "PATCH", "PUT" -> {
                call.json?.entrySet()?.forEach { (key, value) -> if (key !in setOf("id", "owner", "created_at")) asset.add(key, value) }
                json(200, asset)
            }
            "DELETE" -> {
                assets.remove(asset.get("id").asLong)
                Answer(204)
            }
            else -> message(405, "Method not allowed")
        }
    }

    /** The family the naming table of [data]'s first uploaded font file gives, if it is a font this server keeps. */
    private fun fontFamilyOf(data: JsonObject): String? =
        (data.get("variants") as? JsonArray)?.firstOrNull()?.asJsonObject?.string("url")?.let { uploads[it.removePrefix(baseUrl)]?.first }
            ?.let { runCatching { com.tom_roush.fontbox.ttf.TTFParser().parse(it).use { font -> font.naming?.fontFamily } }.getOrNull() }

    /**
     * A brand kit content as the server gives it: its "library_resource" (stored as the asset's id) is the asset
     * itself, with its id, type and data. Other kinds are given as stored.
     */
    private fun withResource(owner: Long, kind: String, asset: JsonObject): JsonObject {
        val data = asset.get("data") as? JsonObject ?: return asset
        val id = data.get("library_resource")?.takeIf { it.isJsonPrimitive }?.asLong ?: return asset
        if (kind != "contents") return asset
        val resource = brandKitKeys.firstNotNullOfOrNull { brandKits["$owner/$it"]?.get(id) } ?: return asset
        return asset.deepCopy().apply { (get("data") as JsonObject).add("library_resource", resource.deepCopy()) }
    }

    /** Invitations by company: membership id -> the invited membership (status 0). */
    private val invitations = ConcurrentHashMap<Long, MutableMap<Long, JsonObject>>()

    private fun membership(call: Call, id: String?, companyId: Long, account: Account): Answer {
        if (id == null) return memberships(call, companyId)
        if (call.method == "DELETE") return removeMembership(id.toLongOrNull(), companyId)
        if (id != "me" && id.toLongOrNull() != account.id) return message(404, "No such membership")
        val key = "membership_$companyId"
        val stored = account.profile.get(key) as? JsonObject ?: JsonObject().also { account.profile.add(key, it) }
        if (call.method == "PUT" || call.method == "PATCH")
            call.json?.get("paper_measure_unit")?.let { stored.add("paper_measure_unit", it) }
        else if (call.method != "GET") return message(405, "Method not allowed")
        return json(200, JsonObject().apply {
            addProperty("id", account.id)
            addProperty("is_admin", true)
            add("permissions", JsonObject())
            add("user", userJson(account))
            add("credentials", JsonObject().apply { addProperty("hash", account.hash) })
            stored.get("paper_measure_unit")?.let { add("paper_measure_unit", it) }
        })
    }

    /** GET: the workspace's members and invitations; POST: invites the email its details name. */
    private fun memberships(call: Call, companyId: Long): Answer {
        val invited = invitations.getOrPut(companyId) { ConcurrentHashMap() }
        val memberAccounts = members[companyId].orEmpty().mapNotNull { accounts[it] }
        return when (call.method) {
            "GET" -> json(200, JsonArray().apply {
                memberAccounts.forEach { member ->
                    add(JsonObject().apply {
                        addProperty("id", member.id)
                        addProperty("status", 1)
                        addProperty("is_admin", true)
                        add("permissions", JsonObject())
                        add("user", userJson(member))
                    })
                }
                invited.values.forEach(::add)
            })
            "POST" -> {
                val body = call.json ?: return message(400, "Invalid body")
                val email = body.get("details")?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.map { it.asJsonObject }?.firstOrNull { it.string("type") == "email" }?.string("content")?.trim()
                if (email.isNullOrEmpty() || !email.contains('@')) return message(400, "Email required")
                if (memberAccounts.any { it.email.equals(email, true) } || invited.values.any { it.get("details").toString().contains("\"$email\"", true) })
                    return message(409, "Already a member")
                val membershipId = ids.incrementAndGet()
                val membership = body.deepCopy().apply {
                    addProperty("id", membershipId)
                    addProperty("status", 0)
                    addProperty("invite_date", Instant.now().toString())
                }
                invited[membershipId] = membership
                findByEmail(email)?.let { invitee -> notifyInvitation(invitee, companyId, membershipId) }
                json(201, membership)
            }
            else -> message(405, "Method not allowed")
        }
    }

    // --- in-app notifications ---

    /** Account id -> its notifications, newest last. */
    private val notifications = ConcurrentHashMap<Long, MutableList<JsonObject>>()

    /** A workspace invitation sent to an existing account: a request it answers from its notifications. */
    private fun notifyInvitation(invitee: Account, companyId: Long, membershipId: Long) {
        val company = companies[companyId]
        notifications.getOrPut(invitee.id) { java.util.Collections.synchronizedList(ArrayList()) }.add(JsonObject().apply {
            addProperty("id", membershipId.toString())
            addProperty("type", "company")
            addProperty("action", "invite")
            addProperty("project_id", companyId.toString())
            addProperty("project_name", company?.string("name") ?: "")
            addProperty("requires_action", true)
            addProperty("authkey", randomHex(8))
            addProperty("company_id", companyId)
            addProperty("viewed", false)
        })
    }

    /** A PDF imported into a design: the account is told that the document ("doc", "parsed") can be edited there. */
    private fun notifyImported(account: Account, design: JsonObject, url: String) {
        val designId = design.get("id").asLong
        notifications.getOrPut(account.id) { java.util.Collections.synchronizedList(ArrayList()) }.add(JsonObject().apply {
            addProperty("id", ids.incrementAndGet().toString())
            addProperty("type", "doc")
            addProperty("action", "parsed")
            addProperty("url", url)
            addProperty("project_id", designId.toString())
            addProperty("project_name", design.string("name") ?: "")
            addProperty("project_link", "${baseUrl}p/$designId")
            addProperty("requires_action", false)
            addProperty("viewed", false)
        })
    }

    /** app/notification/: the account's new notifications and those it has seen. */
    private fun notificationList(account: Account): Answer {
        val list = notifications[account.id].orEmpty().toList()
        return json(200, JsonObject().apply {
            add("notifications", JsonArray().apply { list.filter { !it.get("viewed").asBoolean }.forEach(::add) })
            add("already_viewed", JsonArray().apply { list.filter { it.get("viewed").asBoolean }.forEach(::add) })
            add("followers_activity", JsonArray())
        })
    }

    /** inkive/notifedviewed: marks the account's notification_howmany oldest new notifications as seen. */
    private fun markViewed(call: Call, account: Account): Answer {
        val count = formFields(call).firstOrNull { it.first == "notification_howmany" }?.second?.toIntOrNull()
            ?: return message(400, "notification_howmany required")
        notifications[account.id].orEmpty().filter { !it.get("viewed").asBoolean }.take(count).forEach { it.addProperty("viewed", true) }
        return json(200, JsonObject().apply { addProperty("success", true) })
    }

    /**
     * friends/authorisea: answers a request of the account's notifications (id and its authkey);
     * action "0" accepts a workspace invitation (the account joins the workspace), "1" declines it.
     * Either way the invitation is used up.
     */
    private fun answerRequest(call: Call, account: Account): Answer {
        val form = formFields(call).toMap()
        val list = notifications[account.id] ?: return message(404, "No such request")
        val request = list.firstOrNull { it.string("id") == form["id"] && it.get("requires_action").asBoolean }
            ?: return message(404, "No such request")
        if (request.string("authkey") != form["authkey"]) return message(403, "Wrong key")
        val accept = when (form["action"]) { "0" -> true; "1" -> false; else -> return message(400, "Unknown action") }
        val companyId = request.get("company_id").asLong
        if (invitations[companyId]?.remove(request.string("id")!!.toLong()) == null) return message(410, "Invitation taken back")
        if (accept) members.getOrPut(companyId) { ConcurrentHashMap.newKeySet() }.add(account.id)
        list.remove(request)
        return json(200, JsonObject().apply {
            addProperty("success", true)
            addProperty("member", accept)
        })
    }

    /** Takes back an invitation, or removes a member from the workspace. */
    private fun removeMembership(id: Long?, companyId: Long): Answer = when {
        id == null -> message(404, "No such membership")
        invitations[companyId]?.remove(id) != null -> Answer(204)
        members[companyId]?.remove(id) == true -> Answer(204)
        else -> message(404, "No such membership")
    }

    /**
     * brand/companies/C/designs/D/permissions: the design's team permissions (its "team_permissions": id, membership,
     * permission). GET lists them, POST ({membership, permission}) shares the design with a member of the workspace,
     * DELETE .../permissions/P takes permission P back (404 when it isn't there).
     */
    private fun designPermissions(call: Call, companyId: Long, designId: Long?, id: Long?, hasId: Boolean): Answer {
        val design = designId?.let { designs[it] }?.takeIf { it.companyId == companyId } ?: return message(404, "No such design")
        val permissions = design.get("team_permissions")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { design.add("team_permissions", it) }
        return when {
            !hasId && call.method == "GET" -> json(200, permissions)
            !hasId && call.method == "POST" -> {
                val body = call.json ?: return message(400, "Expected a JSON body")
                val membership = body.get("membership")?.takeIf { !it.isJsonNull }?.asLong ?: return message(400, "No membership")
                if (members[companyId]?.contains(membership) != true) return message(404, "No such member")
                permissions.firstOrNull { it.asJsonObject.get("membership").asLong == membership }?.let { return json(200, it) }
                val permission = JsonObject().apply {
                    addProperty("id", ids.incrementAndGet())
                    addProperty("membership", membership)
                    addProperty("permission", body.string("permission") ?: "edit")
                }
                permissions.add(permission)
                json(201, permission)
            }
            hasId && call.method == "DELETE" -> {
                val found = permissions.firstOrNull { it.asJsonObject.get("id").asLong == id } ?: return message(404, "No such permission")
                permissions.remove(found)
                Answer(204)
            }
            else -> message(405, "Method not allowed")
        }
    }

    private fun designs(call: Call, companyId: Long, id: Long?, hasId: Boolean, account: Account): Answer {
        if (!hasId) return when (call.method) {
            "GET" -> json(200, JsonArray().apply { designs.values.filter { it.companyId == companyId }.sortedBy { it.get("id").asLong }.forEach(::add) })
            "POST" -> {
                val body = call.json ?: JsonObject()
                val template = body.get("template")?.takeIf { !it.isJsonNull }?.let { id ->
                    templateList().firstOrNull { it.get("id").asLong == id.asLong } ?: return message(400, "No such template")
                }
                if (template?.get("is_premium")?.asBoolean == true && !hasPlan(account)) return message(402, "A premium template needs a plan")
                val newId = ids.incrementAndGet()
                val now = Instant.now().toString()
                val design = body.deepCopy().apply {
                    addProperty("id", newId)
                    addProperty("encoded_id", newId.toString())
                    // A design from a template starts as a copy of it: its format, name and pages.
                    template?.let { t ->
                        if (!has("format")) add("format", t.get("format"))
                        if (string("name") == null && string("title") == null) addProperty("name", t.string("name"))
                        if (!has("pages")) add("pages", t.get("pages")?.deepCopy() ?: JsonArray())
                    }
                    // The design's workspace, as the app reads it: its id and domain
                    add("company", JsonObject().apply {
                        addProperty("id", companyId)
                        addProperty("domain", companies[companyId]?.string("domain"))
                    })
                    addProperty("owner", account.id)
                    if (string("name") == null) addProperty("name", string("title") ?: "Untitled")
                    if (!has("pages")) add("pages", JsonArray())
                    // Each page gets its id, as the editor reads, saves and previews pages by id.
                    get("pages").takeIf { it.isJsonArray }?.asJsonArray?.forEach { p -> (p as? JsonObject)?.takeIf { !it.has("id") }?.addProperty("id", ids.incrementAndGet()) }
                    addProperty("created_at", now)
                    addProperty("updated_at", now)
                }
                designs[newId] = design
                json(201, design)
            }
            else -> message(405, "Method not allowed")
        }
        val design = id?.let { designs[it] }?.takeIf { it.companyId == companyId } ?: return message(404, "No such design")
        return when (call.method) {
            "GET" -> json(200, design)
            "PATCH", "PUT" -> {
                call.json?.entrySet()?.forEach { (key, value) -> if (key !in setOf("id", "company", "owner", "created_at")) design.add(key, value) }
                design.addProperty("updated_at", Instant.now().toString())
                json(200, design)
            }
            "DELETE" -> {
                designs.remove(design.get("id").asLong)
                Answer(204)
            }
            else -> message(405, "Method not allowed")
        }
    }

    /** The account holds a plan that has not expired. */
    private fun hasPlan(account: Account): Boolean =
        (account.profile.get("plans_expiration") as? JsonObject)?.entrySet()?.any { (_, expires) ->
            expires.isJsonPrimitive && runCatching { Instant.parse(expires.asString).isAfter(Instant.now()) }.getOrDefault(false)
        } == true

    /** The templates the app offers (data/templates.json), read anew on each call. */
    private fun templateList(): List<JsonObject> =
        File(dataDir(), "templates.json").takeIf { it.isFile }?.let { file ->
            JsonParser.parseString(file.readText()).asJsonArray.map { it.asJsonObject }
        } ?: emptyList()

    /** GET brand/companies/{id}/templates: the templates, only those of one format with ?format=<id>. */
    private fun templates(call: Call): Answer {
        val format = call.query["format"]?.toLongOrNull()
        return json(200, JsonArray().apply {
            templateList().filter { format == null || it.get("format")?.asLong == format }.forEach(::add)
        })
    }

    /**
     * POST placeholder/fillskeleton/microapps (the placeholder generator; form: token, hash, unique_string, library_url
     * ".../brand/companies/{owner}", offset, limit, format key): the templates of the format that have a page to fill,
     * [offset, offset + limit), each with `svg`, its first page with every `{{type}}` the brand kit of the owner holds a
     * content of replaced by that content (the rest emptied) and the kit's first font set on it, and the `unique_string`.
     */
    private fun fillSkeletons(call: Call): Answer {
        val form = formFields(call).toMap()
        val account = accountOf(call) ?: form["token"]?.let { sessions[it] }?.let { accounts[it] }?.takeIf { it.hash == form["hash"] }
            ?: return message(403, "Not signed in")
        val owner = form["library_url"]?.trimEnd('/')?.substringAfterLast('/')?.toLongOrNull() ?: return message(400, "library_url required")
        if (owner != account.id && companyOf(owner.toString(), account) == null) return message(403, "Not your brand kit")
        val formatId = form["format"]?.takeIf { it.isNotEmpty() }?.let { key ->
            JsonParser.parseString(File(dataDir(), "config/formats.json").readText()).asJsonArray
                .flatMap { it.asJsonObject.getAsJsonArray("formats") ?: JsonArray() }
                .firstOrNull { it.asJsonObject.string("key") == key }?.asJsonObject?.get("id")?.asLong ?: return json(200, JsonArray())
        }
        val contents = brandKits["$owner/contents"]?.values.orEmpty().mapNotNull { it.get("data") as? JsonObject }
            .mapNotNull { data -> data.string("type")?.let { it to (data.string("content") ?: "") } }.toMap()
        val font = brandKits["$owner/fonts"]?.values?.minByOrNull { it.get("id").asLong }?.let { (it.get("data") as? JsonObject)?.string("family") }
        val offset = form["offset"]?.toIntOrNull() ?: 0
        val limit = form["limit"]?.toIntOrNull() ?: 10
        return json(200, JsonArray().apply {
            templateList().filter { formatId == null || it.get("format")?.asLong == formatId }
                .mapNotNull { t -> t.getAsJsonArray("pages")?.firstOrNull()?.asJsonObject?.string("content")?.let { t to it } }
                .drop(offset).take(limit)
                .forEach { (template, skeleton) ->
                    var svg = contents.entries.fold(skeleton) { text, (type, value) -> text.replace("{{$type}}", escapeXml(value)) }
                        .replace(Regex("\\{\\{[^}]*}}"), "")
                    if (font != null) svg = svg.replaceFirst("<svg", "<svg font-family=\"${escapeXml(font)}\"")
                    add(template.deepCopy().apply {
                        remove("pages")
                        addProperty("svg", svg)
                        addProperty("unique_string", form["unique_string"])
                    })
                }
        })
    }

    /** The template automations started, by id. */
    private val automations = ConcurrentHashMap<String, JsonObject>()

    /**
     * POST brand/companies/{id}/automations with `template` and `placeholders` ({placeholder id: value}):
     * the design made from the template (as POST .../designs makes it), each `{{id}}` in its pages'
     * content replaced by the value given; answers 201 with the automation's `id`, `status` and
     * `design_id`, which GET .../automations/{id} gives again. With type `workspace` and an `industry`: a design
     * from each template of that industry (all the templates when none is) the user may use, no `design_id`.
     */
    private fun automations(call: Call, companyId: Long, id: String?, account: Account): Answer {
        if (id != null) return if (call.method == "GET") automations[id]?.takeIf { it.get("company_id").asLong == companyId }
            ?.let { json(200, it) } ?: message(404, "No such automation") else message(405, "Method not allowed")
        if (call.method != "POST") return message(405, "Method not allowed")
        val body = call.json ?: return message(400, "Invalid body")
        val workspace = body.string("type") == "workspace"
        val templateId = body.get("template")?.takeIf { it.isJsonPrimitive }?.asLong ?: if (workspace) null else return message(400, "Template required")
        // A workspace's automation: a design from each template of its industry (all the templates when none is) the user may use.
        val templates = if (workspace) templateList().filter { it.get("is_premium")?.asBoolean != true || hasPlan(account) }
            .let { usable -> usable.filter { it.string("industry") == body.string("industry") }.ifEmpty { usable } }
            else listOf(templateList().firstOrNull { it.get("id").asLong == templateId } ?: return message(400, "No such template"))
        val values = body.getAsJsonObject("placeholders") ?: JsonObject()
        val made = templates.map { template ->
            val pages = JsonArray().apply {
                template.getAsJsonArray("pages")?.forEach { page ->
                    add(page.asJsonObject.deepCopy().apply {
                        string("content")?.let { content ->
                            addProperty("content", values.entrySet().fold(content) { text, (key, value) ->
                                text.replace("{{$key}}", escapeXml(if (value.isJsonPrimitive) value.asString else ""))
                            })
                        }
                    })
                }
            }
            val design = JsonObject().apply {
                addProperty("template", template.get("id").asLong)
                add("pages", pages)
            }
            designs(Call("POST", call.path, emptyMap(), call.headers, gson.toJson(design).toByteArray()), companyId, null, false, account)
                .also { if (it.status != 201) return it }
        }
        val automation = JsonObject().apply {
            addProperty("id", "automation-" + ids.incrementAndGet())
            addProperty("type", body.string("type") ?: "template")
            addProperty("company_id", companyId)
            addProperty("status", "finished")
            if (!workspace) addProperty("design_id", JsonParser.parseString(String(made[0].body, Charsets.UTF_8)).asJsonObject.string("encoded_id"))
            templateId?.let { addProperty("template", it) }
            addProperty("user_id", account.id)
        }
        automations[automation.string("id")!!] = automation
        sockets[account.id]?.run {
            removeIf { !it.isOpen }
            forEach { announce(it, account, null) }
        }
        return json(201, automation)
    }

    /** The open web sockets (ws) of each account. */
    private val sockets = ConcurrentHashMap<Long, MutableSet<WsConnection>>()
    /** The automations whose "done" message went out on a socket. */
    private val announced = ConcurrentHashMap.newKeySet<String>()

    /**
     * ws: the app's socket, signed in by the session of its upgrade request. It is told of its user's
     * finished automations not told before, and of those it names in {"request_ids": [...]}.
     */
    private fun socketOpened(ws: WsConnection) {
        val account = accountOf(Call("GET", "ws", emptyMap(), ws.headers, ByteArray(0)))
        ws.onText = { text ->
            val ids = (try { JsonParser.parseString(text) } catch (e: Exception) { null } as? JsonObject)?.getAsJsonArray("request_ids")
            if (ids != null) announce(ws, account, ids.map { it.asString })
        }
        account ?: return
        sockets.getOrPut(account.id) { ConcurrentHashMap.newKeySet() } += ws
        announce(ws, account, null)
    }

    /**
     * Sends a "done" message for each finished automation of [account] ([ids], or those not told yet):
     * its request id, its notification (the template's id) and the design it made.
     */
    private fun announce(ws: WsConnection, account: Account?, ids: List<String>?) {
        automations.values.filter { it.get("user_id")?.asLong == account?.id && it.string("status") == "finished" }
            .filter { ids?.contains(it.string("id")) ?: announced.add(it.string("id")!!) }
            .forEach { automation ->
                val message = JsonObject().apply {
                    addProperty("status", "done")
                    addProperty("request_id", automation.string("id"))
                    // A workspace's automation tells its workspace (and notification) instead of a design.
                    if (automation.string("type") == "workspace") addProperty("company_id", automation.get("company_id").asLong)
                    addProperty("notification_id", (automation.get("template") ?: automation.get("company_id")).asLong)
                    add("data", JsonObject().apply { addProperty("design_id", automation.string("design_id")) })
                }
                try {
                    ws.send(gson.toJson(message))
                } catch (e: java.io.IOException) {
                    // The socket closed: its user is told on the next one.
                    announced -= automation.string("id")!!
                }
            }
    }

    private fun escapeXml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun designFolders(call: Call, companyId: Long, id: Long?, sub: String?): Answer {
        if (id == null) return when (call.method) {
            "GET" -> json(200, JsonArray().apply { folders.values.filter { it.get("company").asLong == companyId }.sortedBy { it.get("id").asLong }.forEach(::add) })
            "POST" -> {
                val body = call.json ?: return message(400, "Invalid body")
                val name = body.string("name")?.trim()
                if (name.isNullOrEmpty()) return message(400, "Name required")
                val parent = body.get("folder")?.takeIf { !it.isJsonNull }?.asLong
                if (parent != null && folders[parent]?.get("company")?.asLong != companyId) return message(404, "No such folder")
                if (folders.values.any { it.get("company").asLong == companyId && it.get("folder")?.takeIf { f -> !f.isJsonNull }?.asLong == parent && it.string("name") == name })
                    return message(409, "A folder with this name already exists")
                val newId = ids.incrementAndGet()
                val folder = JsonObject().apply {
                    addProperty("id", newId)
                    addProperty("name", name)
                    addProperty("company", companyId)
                    if (parent != null) addProperty("folder", parent) else add("folder", JsonNull.INSTANCE)
                    addProperty("created_at", Instant.now().toString())
                }
                folders[newId] = folder
                json(201, folder)
            }
            else -> message(405, "Method not allowed")
        }
        val folder = folders[id]?.takeIf { it.get("company").asLong == companyId } ?: return message(404, "No such folder")
        return when {
            sub == null && call.method == "DELETE" -> {
                removeFolder(id)
                Answer(204)
            }
            sub == null && call.method == "GET" -> json(200, folder)
            // Renames the folder and/or moves it under another folder (null: the top level).
            sub == null && call.method == "PATCH" -> {
                val body = call.json ?: return message(400, "Invalid body")
                val name = if (body.has("name")) body.string("name")?.trim() else folder.string("name")
                if (name.isNullOrEmpty()) return message(400, "Name required")
                val parent = if (body.has("folder")) body.get("folder")?.takeIf { !it.isJsonNull }?.asLong
                    else folder.get("folder")?.takeIf { !it.isJsonNull }?.asLong
                if (parent != null && folders[parent]?.get("company")?.asLong != companyId) return message(404, "No such folder")
                // A folder can't go into itself or into one of its own sub-folders.
                var ancestor = parent
                while (ancestor != null) {
                    if (ancestor == id) return message(400, "A folder can't be moved into itself")
                    ancestor = folders[ancestor]?.get("folder")?.takeIf { !it.isJsonNull }?.asLong
                }
                if (folders.values.any { it !== folder && it.get("company").asLong == companyId && it.get("folder")?.takeIf { f -> !f.isJsonNull }?.asLong == parent && it.string("name") == name })
                    return message(409, "A folder with this name already exists")
                folder.addProperty("name", name)
                if (parent != null) folder.addProperty("folder", parent) else folder.add("folder", JsonNull.INSTANCE)
                json(200, folder)
            }
            sub == "children" && call.method == "GET" -> json(200, JsonArray().apply {
                folders.values.filter { it.get("folder")?.takeIf { f -> !f.isJsonNull }?.asLong == id }.forEach(::add)
                designs.values.filter { it.get("folder")?.takeIf { f -> !f.isJsonNull }?.asLong == id }.forEach(::add)
            })
            else -> message(405, "Method not allowed")
        }
    }

    private fun removeFolder(id: Long) {
        folders.remove(id)
        designs.values.removeIf { it.get("folder")?.takeIf { f -> !f.isJsonNull }?.asLong == id }
        folders.values.filter { it.get("folder")?.takeIf { f -> !f.isJsonNull }?.asLong == id }.forEach { removeFolder(it.get("id").asLong) }
    }

    private fun design(id: Long?, account: Account): Answer {
        val design = id?.let { designs[it] } ?: return message(404, "No such design")
        if (companyOf(design.companyId.toString(), account) == null) return message(404, "No such design")
        return json(200, design)
    }

    /** The earlier versions of each page, by page id: the page as it was before each save. */
    private val pageVersions = ConcurrentHashMap<Long, MutableList<JsonObject>>()

    /**
     * The geocoder's autocomplete (geocoder/6.2/suggest.json, in place of the outside service): the addresses of
     * data/geocoder/addresses.json whose label holds every word of the query, at most five, as {suggestions}.
     */
    private fun suggestAddresses(call: Call): Answer {
        val words = call.query["query"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
        if (words.isEmpty()) return message(400, "No query")
        val addresses = JsonParser.parseString(File(dataDir(), "geocoder/addresses.json").readText()).asJsonArray.map { it.asJsonObject }
        return json(200, JsonObject().apply {
            add("suggestions", JsonArray().apply {
                addresses.filter { a -> words.all { it in a.string("label").orEmpty().lowercase() } }.take(5).forEach(::add)
            })
        })
    }

    /** A page's versions (business/projects/{id}/pages/{pid}/versions), newest first. */
    private fun versions(projectId: Long?, pageId: Long?, account: Account): Answer {
        val design = projectId?.let { designs[it] }?.takeIf { companyOf(it.companyId.toString(), account) != null }
            ?: return message(404, "No such project")
        val pages = design.get("pages")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        if (pages.none { (it as? JsonObject)?.get("id")?.asLong == pageId }) return message(404, "No such page")
        return json(200, JsonArray().apply { pageVersions[pageId].orEmpty().forEach { add(it) } })
    }

    /** A project's pages (GET), one page (GET), a page's new data from the editor (PUT/PATCH: the keys sent replace the page's), or its removal (DELETE). */
    private fun pages(call: Call, projectId: Long?, pageId: Long?, account: Account): Answer {
        val design = projectId?.let { designs[it] }?.takeIf { companyOf(it.companyId.toString(), account) != null }
            ?: return message(404, "No such project")
        val pages = design.get("pages")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        if (pageId == null) return if (call.method == "GET") json(200, JsonArray().apply { pages.forEach { add(withPreview(design.get("id").asLong, it)) } })
            else message(405, "Method not allowed")
        val page = pages.mapNotNull { it as? JsonObject }.firstOrNull { it.get("id")?.asLong == pageId }
            ?: return message(404, "No such page")
        return when (call.method) {
            "GET" -> json(200, withPreview(design.get("id").asLong, page))
            "PUT", "PATCH" -> {
                val body = call.json ?: return message(400, "Expected a JSON body")
                // The page as it was becomes a version of it, newest first.
                pageVersions.getOrPut(pageId) { mutableListOf() }.add(0, JsonObject().apply {
                    val id = ids.incrementAndGet()
                    addProperty("id", id)
                    addProperty("file_name", "${pageId}_$id.png")
                    addProperty("created_at", Instant.now().toString())
                    add("page", page.deepCopy())
                })
                body.entrySet().forEach { (key, value) -> if (key != "id") page.add(key, value) }
                page.addProperty("last_mod", Instant.now().epochSecond)
                design.addProperty("updated_at", Instant.now().toString())
                json(200, page)
            }
            "DELETE" -> {
                pages.remove(page)
                design.addProperty("updated_at", Instant.now().toString())
                Answer(204)
            }
            else -> message(405, "Method not allowed")
        }
    }

    /** POST business/projects/{id}/pages/{pid}/move {position}: the page goes to that place among the design's pages. */
    private fun movePage(call: Call, projectId: Long?, pageId: Long?, account: Account): Answer {
        val design = projectId?.let { designs[it] }?.takeIf { companyOf(it.companyId.toString(), account) != null }
            ?: return message(404, "No such project")
        val pages = design.get("pages")?.takeIf { it.isJsonArray }?.asJsonArray ?: return message(404, "No such page")
        val page = pages.firstOrNull { (it as? JsonObject)?.get("id")?.asLong == pageId } ?: return message(404, "No such page")
        val position = call.json?.get("position")?.takeIf { !it.isJsonNull }?.asInt?.takeIf { it in 0 until pages.size() }
            ?: return message(400, "Bad position")
        val order = pages.toMutableList().apply { remove(page); add(position, page) }
        design.add("pages", JsonArray().apply { order.forEach(::add) })
        design.addProperty("updated_at", Instant.now().toString())
        return json(200, JsonObject().apply { addProperty("status", "success") })
    }

    /** [page] with the URL of its preview image (/877/ wide; the size segment picks another width) when it has none. */
    private fun withPreview(projectId: Long, page: JsonElement): JsonElement {
        val id = (page as? JsonObject)?.get("id")?.asLong ?: return page
        if (page.has("url")) return page
        return page.deepCopy().apply { addProperty("url", baseUrl + "previews/$projectId/$id/877/page.png") }
    }

    /** A page's preview image: its SVG content drawn [width] px wide on white (a blank page is all white), as PNG. */
    private fun pagePreview(projectId: Long?, pageId: Long?, width: Int?): Answer {
        val page = projectId?.let { designs[it] }?.get("pages")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it as? JsonObject }?.firstOrNull { it.get("id")?.asLong == pageId } ?: return message(404, "No such page")
        val w = (width ?: return message(400, "Bad size")).coerceIn(16, 2000)
        val pw = page.get("width")?.asDouble?.takeIf { it > 0 } ?: 1.0
        val ph = page.get("height")?.asDouble?.takeIf { it > 0 } ?: 1.0
        val h = (w * ph / pw).toInt().coerceIn(1, 4000)
        val bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.WHITE)
        page.string("content")?.let { content ->
            val svg = try {
                com.caverock.androidsvg.SVG.getFromString(content)
            } catch (e: com.caverock.androidsvg.SVGParseException) {
                return message(422, "Page $pageId: ${e.message}")
            }
            svg.renderToCanvas(canvas, android.graphics.RectF(0f, 0f, w.toFloat(), h.toFloat()))
        }
        val png = java.io.ByteArrayOutputStream().also { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return Answer(200, png.toByteArray(), "image/png")
    }

    /**
     * The web editor's page, which can't be had: a plain stand-in (data/editor/index.html) that
     * offers the AppBridge calls the app makes and posts the editor's events to the app's bridge.
     */
    private fun editorPage(): Answer {
        val file = File(dataDir(), "editor/index.html")
        return if (file.isFile) Answer(200, file.readBytes(), "text/html; charset=utf-8") else message(404, "No editor page")
    }

    // --- batch, uploads and data files ---

    /** business/batch: runs each item {id, url, method, headers, body} as its own call, in order. */
    private fun batch(call: Call): Answer {
        val items = try {
            JsonParser.parseString(String(call.body, Charsets.UTF_8)).asJsonArray
        } catch (_: Exception) {
            return message(400, "Invalid body")
        }
        val results = JsonArray()
        for (element in items) {
            val item = element.asJsonObject
            val url = item.string("url").orEmpty()
            val relative = if (url.startsWith(baseUrl)) url.removePrefix(baseUrl) else url.substringAfter("://").substringAfter('/')
            val headers = item.get("headers")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
                ?.associate { it.key.lowercase() to it.value.asString } ?: emptyMap()
            val answer = route(
                Call(item.string("method") ?: "GET", relative.substringBefore('?'), parseQuery(relative.substringAfter('?', "").ifEmpty { null }),
                    headers, item.string("body")?.toByteArray() ?: ByteArray(0))
            )
            results.add(JsonObject().apply {
                add("id", item.get("id"))
                addProperty("status", answer.status)
                // Each item's body is passed on as its text, as the app reads it.
                val text = String(answer.body, Charsets.UTF_8)
                if (text.isNotEmpty()) addProperty("body", text)
            })
        }
        return json(207, results)
    }

    /**
     * upload: signs an upload policy (the JSON document, or a form's "policy" field) with the
     * server's secret; the app then posts the file with the policy and signature to the bucket.
     */
    private fun signPolicy(call: Call): Answer {
        val text = String(call.body, Charsets.UTF_8)
        val document = call.json?.toString()
            ?: parseQuery(text)["policy"]?.takeIf { it.isNotEmpty() }
            ?: return message(400, "No policy")
        val policy = Base64.getEncoder().encodeToString(document.toByteArray())
        return json(200, JsonObject().apply {
            addProperty("policy", policy)
            addProperty("signature", sign(policy))
        })
    }

    private val uploadSecret = ByteArray(32).also(random::nextBytes)

    private fun sign(policy: String): String =
        Base64.getEncoder().encodeToString(javax.crypto.Mac.getInstance("HmacSHA1").run {
            init(javax.crypto.spec.SecretKeySpec(uploadSecret, "HmacSHA1"))
            doFinal(policy.toByteArray())
        })

    /**
     * uploads/<bucket> or storage (the app's signed uploads, whose key starts with the bucket): a
     * multipart form post of a signed policy and the file. The file is kept when the signature is the
     * server's, the access key (if sent) is the config's s3_key, and the key and content type are the
     * policy's, and is served back from <root>/<key>.
     */
    private fun upload(call: Call, root: String): Answer {
        val type = call.headers["content-type"].orEmpty()
        if (!type.startsWith("multipart/form-data")) return message(400, "Multipart form expected")
        val boundary = ("--" + type.substringAfter("boundary=").substringBefore(';').trim('"')).toByteArray()
        val fields = HashMap<String, String>()
        var file: ByteArray? = null
        for (part in splitBytes(call.body, boundary)) {
            val headEnd = String(part, Charsets.ISO_8859_1).indexOf("\r\n\r\n")
            if (headEnd < 0) continue
            val head = String(part, 0, headEnd, Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.copyOfRange(headEnd + 4, maxOf(headEnd + 4, part.size - 2))
            if (head.contains("filename=")) file = content else fields[name] = String(content, Charsets.UTF_8)
        }
        val policy = fields["policy"].orEmpty()
        if (policy.isEmpty() || fields["signature"] != sign(policy)) return message(403, "Invalid signature")
        if (fields["AWSAccessKeyId"]?.let { it != accessKey() } == true) return message(403, "Unknown access key")
        val document = JsonParser.parseString(String(Base64.getDecoder().decode(policy), Charsets.UTF_8)).asJsonObject
        if (Instant.parse(document.string("expiration") ?: return message(403, "No expiration")).isBefore(Instant.now()))
            return message(403, "Policy expired")
        val conditions = document.get("conditions")?.asJsonArray?.mapNotNull { it as? JsonObject }.orEmpty()
        fun condition(key: String) = conditions.firstOrNull { it.has(key) }?.string(key)
        val key = fields["key"].orEmpty()
        if (key.isEmpty() || key.contains("..") || condition("key") != key) return message(403, "Key not allowed")
        if (condition("Content-Type") != null && condition("Content-Type") != fields["Content-Type"]) return message(403, "Content type not allowed")
        val content = file ?: return message(400, "No file part")
        val path = "$root/$key"
        val stored = File(uploadDir, randomHex(12)).apply { writeBytes(content) }
        uploads[path] = stored to (fields["Content-Type"] ?: "application/octet-stream")
        return Answer(fields["success_action_status"]?.toIntOrNull() ?: 204)
    }

    /** The access key id the config hands out as s3_key. */
    private fun accessKey(): String? = File(dataDir(), "config/app.json").takeIf { it.isFile }
        ?.let { (JsonParser.parseString(it.readText()) as? JsonObject)?.string("s3_key") }

    private fun splitBytes(data: ByteArray, boundary: ByteArray): List<ByteArray> {
        val parts = mutableListOf<ByteArray>()
        var start = -1
        var i = 0
        while (i <= data.size - boundary.size) {
            if ((boundary.indices).all { data[i + it] == boundary[it] }) {
                if (start >= 0) parts.add(data.copyOfRange(start, i))
                i += boundary.size
                if (i + 1 < data.size && data[i] == '\r'.code.toByte() && data[i + 1] == '\n'.code.toByte()) i += 2
                start = i
            } else i++
        }
        return parts
    }

    private fun served(path: String): Answer {
        val (file, type) = uploads[path] ?: return message(404, "No such upload")
        return Answer(200, file.readBytes(), type)
    }

    // --- the PDF server ---

    /** The fields of a url-encoded form, in order; a name may repeat (pdf_list[]). */
    private fun formFields(call: Call): List<Pair<String, String>> =
        String(call.body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /**
     * mergepdfs: a form with the user's token and hash and the URLs of PDFs uploaded to this server
     * (pdf_list[], two or more). Their pages are joined in the order given into one PDF, kept as the
     * upload pdf/<first file's name>-merged.pdf. The answer has the queue size (0: the work is done at once) and the
     * merged file's URL.
     */
    private fun mergePdfs(call: Call): Answer {
        val fields = formFields(call)
        fun field(name: String) = fields.firstOrNull { it.first == name }?.second
        val account = field("token")?.let { sessions[it] }?.let { accounts[it] }
            ?.takeIf { it.hash == field("hash") && !it.deleted && !it.deactivated } ?: return message(403, "Not signed in")
        val urls = fields.filter { it.first == "pdf_list[]" }.map { it.second }
        if (urls.size < 2) return message(400, "At least two PDFs are needed")
        val files = urls.map { url ->
            uploads[url.removePrefix(baseUrl)]?.first ?: return message(404, "No such upload: $url")
        }
        val key = "pdf/" + urls.first().substringAfterLast('/').removeSuffix(".pdf") + "-merged.pdf"
        val output = File(uploadDir, key).also { it.parentFile.mkdirs() }
        try {
            com.tom_roush.pdfbox.multipdf.PDFMergerUtility().apply {
                files.forEach { addSource(it) }
                destinationFileName = output.path
            }.mergeDocuments(com.tom_roush.pdfbox.io.MemoryUsageSetting.setupMainMemoryOnly())
        } catch (e: java.io.IOException) {
            return message(415, "Not a PDF: ${e.message}")
        }
        uploads["uploads/$key"] = output to "application/pdf"
        return json(200, JsonObject().apply {
            addProperty("queue_size", 0)
            addProperty("user_id", account.id)
            addProperty("url", baseUrl + "uploads/" + key)
        })
    }

    /**
     * importintoproject: a form with the user's token and hash, the design (project) to fill and the
     * URL of a PDF uploaded to this server. Each PDF page becomes a page of the design, of the PDF
     * page's size in points, whose SVG content is the page rendered with pdfbox-android (72 dpi); the
     * design takes the form's format. The answer has the queue size (0: the work is done at once).
     */
    private fun importIntoProject(call: Call): Answer {
        val fields = formFields(call)
        fun field(name: String) = fields.firstOrNull { it.first == name }?.second
        val account = field("token")?.let { sessions[it] }?.let { accounts[it] }
            ?.takeIf { it.hash == field("hash") && !it.deleted && !it.deactivated } ?: return message(403, "Not signed in")
        val design = field("project")?.toLongOrNull()?.let { designs[it] }
            ?.takeIf { companyOf(it.companyId.toString(), account) != null } ?: return message(404, "No such design")
        val url = field("url") ?: return message(400, "No url")
        val pdf = uploads[url.removePrefix(baseUrl)]?.first ?: return message(404, "No such upload: $url")
        val pages = JsonArray()
        try {
            com.tom_roush.pdfbox.pdmodel.PDDocument.load(pdf).use { doc ->
                val renderer = com.tom_roush.pdfbox.rendering.PDFRenderer(doc)
                for (i in 0 until doc.numberOfPages) {
                    val box = doc.getPage(i).cropBox
                    val png = java.io.ByteArrayOutputStream().also {
                        renderer.renderImage(i, 1f).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
                    }
                    val (w, h) = box.width to box.height
                    pages.add(JsonObject().apply {
                        addProperty("id", ids.incrementAndGet())
                        addProperty("width", w)
                        addProperty("height", h)
                        addProperty("unit", "pt")
                        addProperty("content", "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
                            "width=\"$w\" height=\"$h\" viewBox=\"0 0 $w $h\"><image width=\"$w\" height=\"$h\" " +
                            "xlink:href=\"data:image/png;base64,${Base64.getEncoder().encodeToString(png.toByteArray())}\"/></svg>")
                    })
                }
            }
        } catch (e: java.io.IOException) {
            return message(415, "Not a PDF: ${e.message}")
        }
        design.add("pages", pages)
        field("format")?.let { design.addProperty("format", it) }
        design.addProperty("updated_at", Instant.now().toString())
        notifyImported(account, design, url)
        return json(200, JsonObject().apply { addProperty("queue_size", 0) })
    }

    /**
     * addserverfonts: a form with the user's token and hash, the URL of a PDF uploaded to this server, the brand kit's
     * fonts (library_api, brand/companies/{owner}/fonts) and the names of the PDF's fonts to add there (fonts, a JSON
     * list). Each of them that the PDF embeds whole (a font embedded in part carries a subset tag, and is not named so)
     * is kept as the upload fonts/<name>.<ttf|otf|pfb> and added to that brand kit as a style of its family. The
     * answer lists the fonts added.
     */
    private fun addServerFonts(call: Call): Answer {
        val fields = formFields(call)
        fun field(name: String) = fields.firstOrNull { it.first == name }?.second
        val account = field("token")?.let { sessions[it] }?.let { accounts[it] }
            ?.takeIf { it.hash == field("hash") && !it.deleted && !it.deactivated } ?: return message(403, "Not signed in")
        val url = field("url") ?: return message(400, "No url")
        val pdf = uploads[url.removePrefix(baseUrl)]?.first ?: return message(404, "No such upload: $url")
        val kit = field("library_api")?.removePrefix(baseUrl)?.trimEnd('/')?.split('/')
            ?.takeIf { it.size == 4 && it[0] == "brand" && it[1] == "companies" && it[3] == "fonts" } ?: return message(400, "No brand kit")
        val owner = kit[2].toLongOrNull()?.takeIf { it == account.id || companyOf(kit[2], account) != null } ?: return message(403, "Not your brand kit")
        val wanted = (try { JsonParser.parseString(field("fonts") ?: "[]") } catch (e: Exception) { null } as? JsonArray)
            ?.mapNotNull { it.takeIf { it.isJsonPrimitive }?.asString }?.toSet() ?: return message(400, "Invalid fonts")
        val assets = brandKits.getOrPut("$owner/fonts") { ConcurrentHashMap() }
        val added = JsonArray()
        try {
            com.tom_roush.pdfbox.pdmodel.PDDocument.load(pdf).use { doc ->
                for (page in doc.pages) {
                    val resources = page.resources ?: continue
                    val fonts = resources.cosObject.getDictionaryObject(COSName.FONT) as? COSDictionary ?: continue
                    for (key in fonts.keySet()) {
                        val font = fonts.getDictionaryObject(key) as? COSDictionary ?: continue
                        val name = font.getNameAsString(COSName.BASE_FONT)?.takeIf { it in wanted && added.none { a -> a.asString == it } } ?: continue
                        // A composite font's file is its descendant's
                        val descendant = (font.getDictionaryObject(COSName.DESCENDANT_FONTS) as? COSArray)?.getObject(0) as? COSDictionary
                        val descriptor = (descendant ?: font).getDictionaryObject(COSName.FONT_DESC) as? COSDictionary ?: continue
                        val (stream, extension) = listOf(COSName.FONT_FILE2 to "ttf", COSName.FONT_FILE3 to "otf", COSName.FONT_FILE to "pfb")
                            .firstNotNullOfOrNull { (key, extension) -> (descriptor.getDictionaryObject(key) as? COSStream)?.let { it to extension } } ?: continue
                        val upload = "fonts/$name.$extension"
                        val file = File(uploadDir, upload).apply { parentFile.mkdirs(); writeBytes(stream.createInputStream().use { it.readBytes() }) }
                        uploads["uploads/$upload"] = file to "font/$extension"
                        // "Arial-BoldItalicMT": the family Arial, in the style 700italic
                        val style = name.substringAfter('-', "").lowercase()
                        val italic = "italic" in style || "oblique" in style
                        val variant = (if ("bold" in style) "700" else if (italic) "" else "regular") + if (italic) "italic" else ""
                        val family = name.substringBefore('-')
                        val data = assets.values.mapNotNull { it.get("data") as? JsonObject }.firstOrNull { it.string("family") == family }
                            ?: JsonObject().apply { addProperty("family", family); add("variants", JsonArray()) }.also { data ->
                                val id = ids.incrementAndGet()
                                assets[id] = JsonObject().apply {
                                    addProperty("id", id)
                                    addProperty("owner", owner)
                                    addProperty("type", "font")
                                    addProperty("position", assets.size)
                                    addProperty("created_at", Instant.now().toString())
                                    add("data", data)
                                }
                            }
                        data.getAsJsonArray("variants").add(JsonObject().apply { addProperty("name", variant); addProperty("url", baseUrl + "uploads/" + upload) })
                        added.add(name)
                    }
                }
            }
        } catch (e: java.io.IOException) {
            return message(415, "Not a PDF: ${e.message}")
        }
        return json(200, JsonObject().apply { add("fonts", added) })
    }

    // Conversions to PDF: an uploaded image becomes a one-page PDF of its size; nothing here can
    // read Word, PowerPoint or Illustrator files, so those get the unsupported-format answer (415).
    private fun convertToPdf(call: Call, imageField: String?): Answer {
        val fields = formFields(call)
        fun field(name: String) = fields.firstOrNull { it.first == name }?.second
        val account = field("token")?.let { sessions[it] }?.let { accounts[it] }
            ?.takeIf { it.hash == field("hash") && !it.deleted && !it.deactivated } ?: return message(403, "Not signed in")
        if (imageField == null) return message(415, "Unsupported file format")
        val url = field(imageField) ?: return message(400, "No $imageField")
        val image = uploads[url.removePrefix(baseUrl)]?.first ?: return message(404, "No such upload: $url")
        // Decoded from its bytes: a file descriptor is not open to the graphics here
        val bitmap = image.readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) } ?: return message(415, "Not an image")
        val key = "pdf/" + image.nameWithoutExtension + ".pdf"
        val output = File(uploadDir, key).also { it.parentFile.mkdirs() }
        com.tom_roush.pdfbox.pdmodel.PDDocument().use { doc ->
            val w = bitmap.width.toFloat()
            val h = bitmap.height.toFloat()
            val page = com.tom_roush.pdfbox.pdmodel.PDPage(com.tom_roush.pdfbox.pdmodel.common.PDRectangle(w, h))
            doc.addPage(page)
            val pdfImage = com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(doc, bitmap)
            com.tom_roush.pdfbox.pdmodel.PDPageContentStream(doc, page).use { it.drawImage(pdfImage, 0f, 0f, w, h) }
            doc.save(output)
        }
        uploads["uploads/$key"] = output to "application/pdf"
        return json(200, JsonObject().apply {
            addProperty("queue_size", 0)
            addProperty("user_id", account.id)
            addProperty("url", baseUrl + "uploads/" + key)
        })
    }

    /**
     * exportpdf, compresspdf, pdftoimage: a form with the user's token and hash and the URL of a PDF
     * uploaded to this server (pdf_file). The PDF is read with pdfbox-android and written anew as a
     * new upload (exportpdf, compresspdf), or each page is rendered (144 dpi) as
     * the image_type (png or jpg): a zip of them when should_zip=y, else the one page's image
     * (several pages without should_zip=y: 400). The answer has the queue size (0: done at once) and the result's URL.
     */
    private fun exportPdf(call: Call, endpoint: String): Answer {
        val fields = formFields(call)
        fun field(name: String) = fields.firstOrNull { it.first == name }?.second
        val account = field("token")?.let { sessions[it] }?.let { accounts[it] }
            ?.takeIf { it.hash == field("hash") && !it.deleted && !it.deactivated } ?: return message(403, "Not signed in")
        val url = field("pdf_file") ?: return message(400, "No pdf_file")
        val pdf = uploads[url.removePrefix(baseUrl)]?.first ?: return message(404, "No such upload: $url")
        val type = field("image_type")?.takeIf { endpoint == "pdftoimage" } ?: "pdf"
        if (type !in setOf("pdf", "png", "jpg")) return message(400, "No image type $type")
        val doc = try {
            com.tom_roush.pdfbox.pdmodel.PDDocument.load(pdf)
        } catch (e: java.io.IOException) {
            return message(415, "Not a PDF: ${e.message}")
        }
        val name = pdf.nameWithoutExtension + "-" + endpoint
        val key = doc.use {
            if (type == "pdf") {
                "pdf/$name.pdf".also { key -> it.save(File(uploadDir, key).also { f -> f.parentFile.mkdirs() }) }
            } else {
                val renderer = com.tom_roush.pdfbox.rendering.PDFRenderer(it)
                val images = (0 until it.numberOfPages).map { i ->
                    val bitmap = renderer.renderImage(i, 2f)
                    java.io.ByteArrayOutputStream().also { out ->
                        bitmap.compress(if (type == "png") android.graphics.Bitmap.CompressFormat.PNG else android.graphics.Bitmap.CompressFormat.JPEG, 90, out)
                    }.toByteArray()
                }
                if (field("should_zip") != "y") {
                    if (images.size != 1) return message(400, "${images.size} pages need should_zip=y")
                    "pdf/$name.$type".also { key -> File(uploadDir, key).also { f -> f.parentFile.mkdirs() }.writeBytes(images[0]) }
                } else {
                    "pdf/$name.zip".also { key ->
                        java.util.zip.ZipOutputStream(File(uploadDir, key).also { f -> f.parentFile.mkdirs() }.outputStream()).use { zip ->
                            images.forEachIndexed { i, bytes -> zip.putNextEntry(java.util.zip.ZipEntry("${pdf.nameWithoutExtension}_${i + 1}.$type")); zip.write(bytes); zip.closeEntry() }
                        }
                    }
                }
            }
        }
        uploads["uploads/$key"] = File(uploadDir, key) to when (key.substringAfterLast('.')) {
            "pdf" -> "application/pdf"; "zip" -> "application/zip"; "png" -> "image/png"; else -> "image/jpeg"
        }
        return json(200, JsonObject().apply {
            addProperty("queue_size", 0)
            addProperty("user_id", account.id)
            addProperty("url", baseUrl + "uploads/" + key)
        })
    }

    /**
     * submitorder/downloadfromeditor: renders pages start_page..end_page (1-based) of the design book_id
     * from each page's SVG "content" at width x height pixels ("high" quality doubles them) as the form's
     * format: png or jpg (one page: the image; several or is_zip=y: a zip of them) or pdf (one page each).
     * PNGs keep transparency when forced_transparency=y; other formats get a white background. The
     * answer is the list of the rendered file's URL.
     */
    private fun renderDesign(call: Call, account: Account): Answer {
        val fields = formFields(call)
        fun field(name: String) = fields.firstOrNull { it.first == name }?.second
        val design = field("book_id")?.toLongOrNull()?.let { designs[it] }
            ?.takeIf { companyOf(it.companyId.toString(), account) != null } ?: return message(404, "No such design")
        val pages = design.get("pages")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it as? JsonObject }.orEmpty()
        val start = field("start_page")?.toIntOrNull() ?: 1
        val end = field("end_page")?.toIntOrNull() ?: pages.size
        if (start < 1 || end > pages.size || start > end) return message(400, "No pages $start-$end in a design of ${pages.size}")
        val format = field("format")
        if (format !in setOf("png", "jpg", "pdf")) return message(415, "Unsupported format $format")
        val scale = if (field("quality") == "high") 2 else 1
        val width = (field("width")?.toDoubleOrNull() ?: return message(400, "No width")).toInt() * scale
        val height = (field("height")?.toDoubleOrNull() ?: return message(400, "No height")).toInt() * scale
        if (width <= 0 || height <= 0) return message(400, "Bad size")
        val transparent = format == "png" && field("forced_transparency") == "y"
        // A design that requires a credit costs its account one, on its first download and without a plan; none left is 402.
        val paid = account.profile.get("credit_designs") as? JsonArray ?: JsonArray().also { account.profile.add("credit_designs", it) }
        if (design.get("requires_credit")?.takeIf { it.isJsonPrimitive }?.asBoolean == true && !hasPlan(account) && design.get("id") !in paid) {
            val credits = account.profile.get("credits")?.asInt ?: 0
            if (credits < 1) return message(402, "The design requires a credit")
            account.profile.addProperty("credits", credits - 1)
            paid.add(design.get("id"))
        }
        val bitmaps = pages.subList(start - 1, end).map { page ->
            val content = page.string("content") ?: return message(422, "Page ${page.get("id")} has no content")
            val svg = try {
                com.caverock.androidsvg.SVG.getFromString(content)
            } catch (e: com.caverock.androidsvg.SVGParseException) {
                return message(422, "Page ${page.get("id")}: ${e.message}")
            }
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).also { bitmap ->
                val canvas = android.graphics.Canvas(bitmap)
                if (!transparent) canvas.drawColor(android.graphics.Color.WHITE)
                svg.renderToCanvas(canvas, android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()))
            }
        }
        val name = (design.string("name") ?: "design").replace(Regex("[^A-Za-z0-9_-]+"), "_") + "-" + randomHex(4)
        val zip = format != "pdf" && (bitmaps.size > 1 || field("is_zip") == "y")
        val key = "renders/${design.get("id").asLong}/$name." + if (zip) "zip" else format
        val output = File(uploadDir, key).also { it.parentFile.mkdirs() }
        fun image(bitmap: android.graphics.Bitmap, out: java.io.OutputStream) = bitmap.compress(
            if (format == "png") android.graphics.Bitmap.CompressFormat.PNG else android.graphics.Bitmap.CompressFormat.JPEG, 95, out
        )
        when {
            format == "pdf" -> com.tom_roush.pdfbox.pdmodel.PDDocument().use { doc ->
                bitmaps.forEach { bitmap ->
                    val page = com.tom_roush.pdfbox.pdmodel.PDPage(com.tom_roush.pdfbox.pdmodel.common.PDRectangle(width.toFloat(), height.toFloat()))
                    doc.addPage(page)
                    val pdfImage = com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(doc, bitmap)
                    com.tom_roush.pdfbox.pdmodel.PDPageContentStream(doc, page).use { it.drawImage(pdfImage, 0f, 0f, width.toFloat(), height.toFloat()) }
                }
                doc.save(output)
            }
            zip -> java.util.zip.ZipOutputStream(output.outputStream()).use { out ->
                bitmaps.forEachIndexed { i, bitmap ->
                    out.putNextEntry(java.util.zip.ZipEntry("$name-${start + i}.$format"))
                    image(bitmap, out)
                    out.closeEntry()
                }
            }
            else -> output.outputStream().use { image(bitmaps.single(), it) }
        }
        uploads["uploads/$key"] = output to when {
            zip -> "application/zip"
            format == "pdf" -> "application/pdf"
            else -> "image/" + if (format == "png") "png" else "jpeg"
        }
        return json(200, JsonArray().apply { add(baseUrl + "uploads/" + key) })
    }

    // --- marketplace (stock photos, illustrations and vectors) ---

    /** The stock items of data/marketplace/items.json; their file URLs are relative to the server. */
    private fun stockItems(): List<JsonObject> {
        val file = File(dataDir(), "marketplace/items.json")
        if (!file.isFile) return emptyList()
        return JsonParser.parseString(file.readText()).asJsonArray.mapNotNull { it as? JsonObject }
    }

    /** [item] as the search gives it: each version's URL made absolute. */
    private fun withAbsoluteUrls(item: JsonObject): JsonObject = item.deepCopy().apply {
        (get("data") as? JsonObject)?.entrySet()?.forEach { (_, version) ->
            (version as? JsonObject)?.let { it.addProperty("url", baseUrl + it.string("url")) }
        }
    }

    /**
     * One page (page from 1, limit items) of the stock items of [kind] (Image, Illustration, Vector) whose
     * description or keywords hold every word of the query; providers and costs (licence models) narrow it when
     * given.
     */
    private fun searchStock(call: Call, kind: String): Answer {
        val words = call.query["query"].orEmpty().lowercase().split(' ', ',').filter { it.isNotBlank() }
        val providers = call.query["providers"]?.split(',')?.filter { it.isNotEmpty() }
        val costs = call.query["costs"]?.split(',')?.filter { it.isNotEmpty() }
        val limit = call.query["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: 30
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val found = stockItems().filter { item ->
            val text = (item.string("description").orEmpty() + " " +
                    (item.get("keywords") as? JsonArray)?.joinToString(" ") { it.asString }).lowercase()
            item.string("type").equals(kind, ignoreCase = true) && words.all { it in text } &&
                    (providers == null || item.string("provider") in providers) &&
                    (costs == null || item.string("model") in costs)
        }
        return json(200, JsonArray().apply { found.drop((page - 1) * limit).take(limit).forEach { add(withAbsoluteUrls(it)) } })
    }

    /** The stock licences [account] holds: the licence ids of its own brand kit's images. */
    private fun stockLicenses(account: Account): Answer = json(200, JsonObject().apply {
        add("licenses", JsonArray().apply { brandKits["${account.id}/images"]?.values?.mapNotNull { it.string("license_id") }?.forEach(::add) })
    })

    /**
     * A licence for the stock items of a purchase ("items"): the items must all be free, since this stand-in
     * takes no payments (any other item, or a payment without items, is refused with 402). Each becomes an image
     * of the brand kit it is assigned to (the workspace of "company_domain" when "assign_to" is "company", else
     * the user's own), which the answer lists under "info".
     */
    private fun licenseStock(call: Call, account: Account): Answer {
        val body = call.json ?: return message(400, "Invalid body")
        val items = body.get("items") as? JsonArray ?: return message(402, "Payment refused")
        val owner = if (body.string("assign_to") == "company")
            companies.values.firstOrNull { it.string("domain") == body.string("company_domain") && members[it.get("id").asLong]?.contains(account.id) == true }
                ?.get("id")?.asLong ?: return message(404, "No such workspace")
        else account.id
        val stock = stockItems()
        val licensed = items.map { purchase ->
            val id = (purchase as? JsonObject)?.string("id")
            stock.firstOrNull { it.string("id") == id } ?: return message(404, "No such item: $id")
        }
        if (licensed.any { it.string("model") != "free" }) return message(402, "Payment required")
        val kit = brandKits.getOrPut("$owner/images") { ConcurrentHashMap() }
        val info = JsonArray()
        licensed.map(::withAbsoluteUrls).forEach { item ->
            val largest = (item.get("data") as JsonObject).entrySet().map { it.value.asJsonObject }
                .maxByOrNull { it.get("width").asDouble * it.get("height").asDouble }
            val newId = ids.incrementAndGet()
            val asset = JsonObject().apply {
                addProperty("id", newId)
                addProperty("type", "image")
                addProperty("owner", owner)
                addProperty("position", kit.size)
                addProperty("license_id", item.string("id"))
                addProperty("created_at", Instant.now().toString())
                add("data", JsonObject().apply {
                    addProperty("name", item.string("description"))
                    addProperty("source", largest?.string("url"))
                    addProperty("type", 1)
                })
            }
            kit[newId] = asset
            info.add(asset)
        }
        return json(200, JsonObject().apply { add("info", info) })
    }

    /** data/config/google_fonts.json as the app fetches it: each family's files (paths on this server) made absolute. */
    private fun googleFonts(): Answer {
        val list = JsonParser.parseString(File(dataDir(), "config/google_fonts.json").readText()).asJsonObject
        list.getAsJsonArray("items").forEach { family ->
            val files = family.asJsonObject.getAsJsonObject("files")
            files.entrySet().toList().forEach { (variant, path) -> files.addProperty(variant, baseUrl + path.asString) }
        }
        return json(200, list)
    }

    private fun dataDir() = File(System.getProperty("backend.data") ?: "stubs/backend/data")

    private fun dataFile(name: String, folder: String = "config"): Answer {
        val dir = dataDir().canonicalFile
        val file = File(dir, "$folder/$name").canonicalFile
        if (!file.path.startsWith(dir.path) || !file.isFile) return message(404, "No such file")
        return Answer(200, file.readBytes(), if (name.endsWith(".json")) "application/json" else "application/octet-stream")
    }

    /** A design's workspace id (its "company" is {id, domain}). */
    private val JsonObject.companyId: Long get() = get("company").asJsonObject.get("id").asLong

    /** GET brand/domains/{domain}: the workspace that has the domain (taken), 404 when none has it (free). */
    private fun domainOwner(domain: String): Answer =
        workspaceOf(domain.lowercase())?.let { json(200, JsonObject().apply { addProperty("id", it.get("id").asLong); addProperty("domain", it.string("domain")) }) }
            ?: message(404, "No workspace $domain")

    /**
     * PUT brand/companies/{id} `{name, domain}`: names the workspace and gives it the domain (a user's own workspace,
     * which has no record yet, becomes one with the user as its member); an empty name, a domain under 3 characters
     * or of other characters than letters, digits and hyphens is 400, a domain another workspace has is 409.
     */
    private fun updateWorkspace(call: Call, company: JsonObject, account: Account): Answer {
        val body = call.json ?: return message(400, "Invalid body")
        val name = body.string("name")?.trim().orEmpty()
        val domain = body.string("domain")?.trim()?.lowercase().orEmpty()
        if (name.isEmpty()) return message(400, "Name required")
        if (domain.length < 3 || !domain.all { it.isLetterOrDigit() || it == '-' }) return message(400, "Invalid domain")
        val id = company.get("id").asLong
        if (workspaceOf(domain)?.let { it.get("id").asLong != id } == true) return message(409, "Domain taken")
        val updated = (companies[id] ?: company).deepCopy().apply {
            addProperty("name", name)
            addProperty("domain", domain)
        }
        companies[id] = updated
        members.getOrPut(id) { ConcurrentHashMap.newKeySet() }.add(account.id)
        return json(200, withPlan(updated))
    }

    private fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
