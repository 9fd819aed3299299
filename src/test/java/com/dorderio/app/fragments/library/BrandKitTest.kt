/*
 * Drives the brand kit screens (fields, images, logos, texts, icons, fonts, colours and palettes)
 * and the brand assets tabs through their views and dialogs, then checks each change against what
 * the server returns. setUp creates Picasso's provider, signs in a new user under the "kit" name,
 * and clears the cached maps, colours and fonts of every BrandKitContext value. tearDown empties
 * the billing test purchases and products and then signs out. Tests seed the server with
 * repository requests, open a page in a ContainerActivity, act through helpers such as showPage,
 * enterText and chooseInItemMenu, and read the server back with serverAssets or profileDetails.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Media
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.network.FileUploadService
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.uploadPickedFile
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import com.dorderio.stubs.PlayBillingStandIn
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import com.dorderio.app.createActiveCompany
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.getActiveCompanyIdBase
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import okhttp3.Credentials

/** The brand kit screens, under the app and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BrandKitTest {
    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("kit")
        // Each test has a new user: nothing the app cached of an earlier user's kit is theirs.
        BrandKitContext.values().forEach {
            // Every BrandKitContext value is cleared, not only MANAGE_USER_ASSETS, which the tests
            // open pages with. The five maps are cleared in place, and colours and fonts are set
            // back to null.
            listOf(it.logosMap, it.imagesMap, it.iconsMap, it.videosMap, it.textsMap).forEach(MutableMap<Long, *>::clear)
            it.colors = null
            it.brandKitFonts = null
        }
    }

    @After
    fun tearDown() {
        // The billing products and purchases are emptied before signing out, so a plan bought by
        // buyPlan does not carry into the next test.
        PlayBillingStandIn.setTestPurchases(emptyList())
        PlayBillingStandIn.setTestProducts(emptyList())
        signOutAndStopBackend()
    }

    /** The user buys the plan in the store, and the server validates it. */
    private fun buyPlan() {
        // The store offers one monthly subscription product and holds one purchase of it, with
        // purchase state 0 and auto-renew on. The order id and the token include System.nanoTime,
        // so each call makes a distinct purchase.
        val sku = "com.dorderio.pro.monthly.3"
        PlayBillingStandIn.setTestProducts(listOf(SkuDetails(JSONObject().put("productId", sku).put("type", "subs").put("price", "$12.99")
            .put("price_amount_micros", 12_990_000).put("price_currency_code", "USD").toString())))
        PlayBillingStandIn.setTestPurchases(listOf(Purchase(JSONObject().put("orderId", "GPA.${System.nanoTime()}").put("productId", sku)
            .put("purchaseToken", "token-${System.nanoTime()}").put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
            .put("autoRenewing", true).toString(), "")))
        // UpgradeActivity is only set up and not used further. The wait on isPremium makes buyPlan
        // return only once the plan counts, so callers can act as a paying user.
        Robolectric.buildActivity(UpgradeActivity::class.java).setup()
        awaitUi { isPremium() }
    }

    private fun showFields(): BrandKitFields {
        // Shows the fields screen and waits for itemsLoaded, so later lookups see the fields the
        // server already holds.
        val fields = Screen.BRAND_KIT_FIELDS.create() as BrandKitFields
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(fields as ScreenFragment)
        awaitUi { fields.view != null && fields.itemsLoaded }
        return fields
    }

    /** Picks [title] in the list of fields to add that the add action shows. */
    private fun addField(fields: BrandKitFields, title: String) {
        // The add menu item opens a list dialog. The index is the first adapter row whose text
        // equals title, and first throws if no row matches; performItemClick then picks that row
        // as a tap would.
        fields.onOptionsItemSelected(RoboMenuItem(R.id.add))
        awaitUi { ShadowDialog.getLatestDialog() is AlertDialog }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(null, index, index.toLong())
    }

    /**
     * Turns the profile's details array of type and content pairs into a map keyed by type. A
     * field missing on the server reads as null, and for a repeated type the last content wins.
     */
    private fun profileDetails() = runBlocking {
        Dorderio.repository.execute<JSONObject>("business/users/me").data!!.getJSONArray("details").let { details ->
            (0 until details.length()).associate { details.getJSONObject(it).getString("type") to details.getJSONObject(it).getString("content") }
        }
    }

    /** A brand field added from the fields list is saved to the profile on the server and listed, and edited there. */
    @Test
    fun anAddedBrandFieldReachesTheServerAndIsListed() {
        // The plan is bought first. Without it the same add shows the upgrade toast, as the next
        // test checks.
        buyPlan()
        val fields = showFields()

        // The wait is on R.id.etValue, so it ends only when the value dialog, and not the list
        // dialog, is the latest dialog.
        addField(fields, "Phone")
        awaitUi { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etValue) != null }
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        edit.findViewById<EditText>(R.id.etValue)!!.setText("+1 555 0100")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The field is listed under the key phone in lower case, while the menu title is Phone.
        awaitUi { fields.items.any { it.key() == "phone" } }
        assertEquals("+1 555 0100", profileDetails()["phone"])

        // A long press on the field edits its value, which the profile keeps.
        fields.onItemLongClick(fields.recyclerView, fields.items.indexOfFirst { it.key() == "phone" })
        // The edit dialog must open already filled with the stored value before the new value is
        // typed.
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<EditText>(R.id.etValue)?.text?.toString() == "+1 555 0100" }
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.etValue)!!.setText("+1 555 0199")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new value is polled from the server instead of being asserted once, because the save
        // completes after the click.
        awaitUi { profileDetails()["phone"] == "+1 555 0199" }
    }

    /** Without the plan the field is not offered for saving: the user is sent to upgrade and the server keeps nothing. */
    @Test
    fun addingABrandFieldWithoutThePlanAsksToUpgrade() {
        // No plan is bought here, and that is what makes the add fail.
        val fields = showFields()

        addField(fields, "Website")
        awaitUi { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(fields.getString(R.string.upgrade_now_to_unlock_brand_kit), ShadowToast.getTextOfLatestToast())
        // Reading the profile afterwards shows that the refused field never reached the server.
        assertEquals(null, profileDetails()["website"])
    }

    /** An image uploaded for the brand kit is stored in the kit on the server and listed. */
    @Test
    fun anUploadedImageIsStoredInTheKitAndListed() {
        // The page reads its context from argBrandKitContext as the enum's ordinal.
        // MANAGE_USER_ASSETS is also the payload of the upload event below.
        val images = Screen.BRAND_KIT_IMAGES.create() as BrandKitImages
        images.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.MANAGE_USER_ASSETS.ordinal) }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        activity.showFragment(images as ScreenFragment)
        // itemsLoaded together with refreshing being false marks the first load as finished before
        // the upload event is sent.
        awaitUi { images.view != null && images.itemsLoaded && !images.refreshing }
        // The picker's uploader announces the uploaded file so.
        val photo = Media(Media.typeOnlineUrl).apply { url = AppEnvironment.apiBaseUrl() + "uploads/images/photo.png" }
        // The upload is announced only by this event: payload names the context, media holds the
        // URL, and the flow names the kind of asset, here an image.
        Event("cmdPhotoUploaded", payload = BrandKitContext.MANAGE_USER_ASSETS, media = photo, mediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE).send()

        awaitUi { images.items.isNotEmpty() }
        // Exactly one image is stored, its data.source is the uploaded URL, and the page lists
        // that same URL as its single item.
        val stored = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.IMAGE.apiPath(false)).data!! }
        assertEquals(1, stored.length())
        assertEquals(photo.url, stored.getJSONObject(0).getJSONObject("data").getString("source"))
        assertEquals(photo.url, images.items.single().url)
    }

    /** A kit image's background is removed on the server and the transparent copy is added to the kit. */
    @Test
    fun aKitImagesBackgroundIsRemovedIntoANewTransparentImage() {
        // This test needs an active company because drawnPhoto posts to that company's ai route.
        runBlocking { createActiveCompany() }
        val images = Screen.BRAND_KIT_IMAGES.create() as BrandKitImages
        images.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.MANAGE_USER_ASSETS.ordinal) }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(images as ScreenFragment)
        awaitUi { images.view != null && images.itemsLoaded && !images.refreshing }
        // A photo drawn by the stand-in's AI route: words on a plain background.
        val photo = Media(Media.typeOnlineUrl).apply { url = drawnPhoto() }
        Event("cmdPhotoUploaded", payload = BrandKitContext.MANAGE_USER_ASSETS, media = photo, mediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE).send()
        awaitUi { images.items.size == 1 }

        // removeBackground adds a second image whose URL ends in _bgr.png and leaves the first in
        // place. The top-left pixel of that copy is read from the server, and the top byte of
        // getRGB, the alpha, must be 0, which is fully transparent.
        images.removeBackground(images.items.single())
        awaitUi { images.items.any { it.url.orEmpty().endsWith("_bgr.png") } }
        val removed = ImageIO.read(URL(images.items.first { it.url.orEmpty().endsWith("_bgr.png") }.url))
        assertEquals(0, removed.getRGB(0, 0) ushr 24)
    }

    /**
     * Posts directly to the company's ai route through HttpURLConnection, bypassing the app's
     * repository. It uses basic credentials of the user's token and hash and returns the response
     * body as text, which the caller uses as the photo's URL; the !! operators throw if no user is
     * signed in.
     */
    private fun drawnPhoto(): String = (URL(AppEnvironment.apiBaseUrl() + "brand/companies/${getActiveCompanyIdBase()}/ai").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Authorization", Credentials.basic(currentUserToken!!, currentUserHash!!))
        outputStream.write("""{"prompt": "a fox", "size": "96x96"}""".toByteArray())
        inputStream.readBytes().decodeToString()
    }

    /** The kit's logos page lists the logos the server holds for the user's kit. */
    @Test
    fun theLogosPageListsTheKitsLogosFromTheServer() {
        // The logo is seeded with a data.type of 2, which the page exposes as imageType.
        val logo = newJsonObject().put("type", "logo").put("data", newJsonObject().put("name", "Main logo").put("type", 2)
            .put("source", AppEnvironment.apiBaseUrl() + "uploads/logos/main.svg"))
        runBlocking { Dorderio.repository.request(BrandKitAssetType.LOGO.apiPath(false), logo.toRequestBody()) }
        val logos = Screen.BRAND_KIT_LOGOS.create() as BrandKitLogos
        logos.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.MANAGE_USER_ASSETS.ordinal) }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(logos as ScreenFragment)

        awaitUi { logos.items.isNotEmpty() }
        assertEquals("Main logo", logos.items.single().name)
        assertEquals(2, logos.items.single().imageType)
        // The first item row sits at headerCount, after the header rows. It must get a view
        // holder, which shows that the row binds.
        awaitUi { logos.recyclerView.findViewHolderForAdapterPosition(logos.headerCount) != null }
    }

    /**
     * Reads the kit's assets of one type from the server and returns an empty array when the
     * response carries no data.
     */
    private fun serverAssets(type: BrandKitAssetType) = runBlocking { Dorderio.repository.execute<JSONArray>(type.apiPath(false)).data ?: JSONArray() }

    /** Shows the brand kit page [screen] as the brand assets tab hands it its context. */
    private fun <F : BrandKitElements<*>> showPage(screen: Screen): F {
        // The cast is unchecked beyond BrandKitElements, so the caller's type argument must match
        // the screen's fragment; a wrong F fails only where the result is first used as F.
        @Suppress("UNCHECKED_CAST") val page = screen.create() as F
        page.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.MANAGE_USER_ASSETS.ordinal) }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(page as ScreenFragment)
        awaitUi { page.view != null && page.itemsLoaded && !page.refreshing }
        return page
    }

    /** Types [text] into the open text dialog and confirms it. */
    private fun enterText(text: String) {
        // Waits for a dialog that holds android.R.id.input, the text field of the name, text and
        // colour prompts, then types the text and presses the positive button.
        awaitUi { ShadowDialog.getLatestDialog()?.findViewById<EditText>(android.R.id.input) != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.input)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Taps the more button of [page]'s first row, then [itemId] in its menu. */
    private fun chooseInItemMenu(page: BrandKitElements<*>, itemId: Int) {
        // The more button belongs to the row at headerCount, the first item after the headers. The
        // popup's listener is then called directly with the found item, which is how a tap on that
        // entry reaches the page.
        awaitUi { page.recyclerView.findViewHolderForAdapterPosition(page.headerCount) != null }
        page.recyclerView.findViewHolderForAdapterPosition(page.headerCount)!!.itemView.findViewById<android.view.View>(R.id.bMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    /** The texts page lists the kit's texts from the server, and a text added there is stored in the kit. */
    @Test
    fun theTextsPageListsTheKitsTextsAndAnAddedTextReachesTheServer() {
        // One text is seeded so that the page's first load lists exactly it; single() fails on any
        // other count.
        runBlocking { Dorderio.repository.request(BrandKitAssetType.TEXT.apiPath(false), newJsonObject().put("type", "text")
            .put("data", newJsonObject().put("name", "Slogan").put("content", "Fresh every day")).toRequestBody()) }
        val texts = showPage<BrandKitTexts>(Screen.BRAND_KIT_TEXTS)
        assertEquals("Fresh every day", texts.items.single().content)

        // showAddMenu opens the text prompt that enterText fills. The new text must then be stored
        // beside the seeded one, and the contents are compared as a set because their order is not
        // checked.
        texts.showAddMenu()
        enterText("Open on Sundays")

        awaitUi { texts.items.size == 2 }
        assertEquals(setOf("Fresh every day", "Open on Sundays"), serverAssets(BrandKitAssetType.TEXT).let { ja ->
            (0 until ja.length()).map { ja.getJSONObject(it).getJSONObject("data").getString("content") }.toSet() })
    }

    /** A text renamed and then removed from its row's menu is renamed and removed on the server. */
    @Test
    fun aTextRenamedAndRemovedFromItsMenuChangesTheKitOnTheServer() {
        runBlocking { Dorderio.repository.request(BrandKitAssetType.TEXT.apiPath(false), newJsonObject().put("type", "text")
            .put("data", newJsonObject().put("name", "Slogan").put("content", "Fresh every day")).toRequestBody()) }
        val texts = showPage<BrandKitTexts>(Screen.BRAND_KIT_TEXTS)

        // Renaming changes the stored name and not the content. The server is polled until the
        // first text's name is Motto.
        chooseInItemMenu(texts, R.id.edit_name)
        enterText("Motto")
        awaitUi { serverAssets(BrandKitAssetType.TEXT).getJSONObject(0).getJSONObject("data").getString("name") == "Motto" }

        // Delete asks for confirmation, so the positive button of the latest dialog completes it.
        // Both the list and the server must then be empty.
        chooseInItemMenu(texts, R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { texts.items.isEmpty() }
        assertEquals(0, serverAssets(BrandKitAssetType.TEXT).length())
    }

    /** The elements page lists the kit's icons, and an icon uploaded there is stored in the kit. */
    @Test
    fun theElementsPageListsTheKitsIconsAndAnUploadedIconReachesTheServer() {
        runBlocking { Dorderio.repository.request(BrandKitAssetType.ICON.apiPath(false), newJsonObject().put("type", "icon")
            .put("data", newJsonObject().put("name", "Leaf").put("type", 2).put("source", AppEnvironment.apiBaseUrl() + "uploads/icons/leaf.svg")).toRequestBody()) }
        val icons = showPage<BrandKitIcons>(Screen.BRAND_KIT_ICONS)
        assertEquals("Leaf", icons.items.single().name)

        // An icon upload uses the LIBRARY_ICON flow. The new icon is listed first, ahead of the
        // seeded one, and the server then holds two icons.
        val photo = Media(Media.typeOnlineUrl).apply { url = AppEnvironment.apiBaseUrl() + "uploads/icons/star.png" }
        Event("cmdPhotoUploaded", payload = BrandKitContext.MANAGE_USER_ASSETS, media = photo, mediaPickingFlow = MediaPickingFlow.LIBRARY_ICON).send()

        awaitUi { icons.items.size == 2 }
        assertEquals(2, serverAssets(BrandKitAssetType.ICON).length())
        assertEquals(photo.url, icons.items.first().url)
    }

    /** With the plan, an icon renamed and then removed from its row's menu is renamed and removed on the server. */
    @Test
    fun anIconRenamedAndRemovedFromItsMenuChangesTheKitOnTheServer() {
        buyPlan()
        runBlocking { Dorderio.repository.request(BrandKitAssetType.ICON.apiPath(false), newJsonObject().put("type", "icon")
            .put("data", newJsonObject().put("name", "Leaf").put("type", 2).put("source", AppEnvironment.apiBaseUrl() + "uploads/icons/leaf.svg")).toRequestBody()) }
        val icons = showPage<BrandKitIcons>(Screen.BRAND_KIT_ICONS)

        chooseInItemMenu(icons, R.id.edit_name)
        enterText("Green leaf")
        awaitUi { serverAssets(BrandKitAssetType.ICON).getJSONObject(0).getJSONObject("data").getString("name") == "Green leaf" }

        chooseInItemMenu(icons, R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { icons.items.isEmpty() }
        assertEquals(0, serverAssets(BrandKitAssetType.ICON).length())
    }

    /** The brand kit page lists the kit's fonts from the server, and a font removed from its menu leaves the kit. */
    @Test
    fun theBrandKitPageListsTheKitsFontsAndARemovedFontLeavesTheServer() {
        // A font asset is one family with a list of named variants, each with a file URL, and the
        // page lists it by family.
        runBlocking { Dorderio.repository.request(BrandKitAssetType.FONT.apiPath(false), newJsonObject().put("type", "font").put("data", newJsonObject()
            .put("family", "Lora").put("variants", JSONArray().put(newJsonObject().put("name", "regular").put("url", AppEnvironment.apiBaseUrl() + "uploads/fonts/lora.ttf")))).toRequestBody()) }
        val kit = showPage<BrandKit>(Screen.BRAND_KIT)
        awaitUi { kit.items.isNotEmpty() }
        assertEquals("Lora", kit.items.single().family)

        // On this page the row itself, not a more button, opens the popup with delete. No
        // confirmation dialog is pressed before the list empties.
        awaitUi { kit.recyclerView.findViewHolderForAdapterPosition(kit.headerCount) != null }
        kit.recyclerView.findViewHolderForAdapterPosition(kit.headerCount)!!.itemView.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.delete))

        awaitUi { kit.items.isEmpty() }
        assertEquals(0, serverAssets(BrandKitAssetType.FONT).length())
    }

    /** The brand kit page's details row shows the profile's brand fields; a field edited there is saved to the profile on the server. */
    @Test
    fun aBrandFieldEditedOnTheBrandKitPageReachesTheServer() {
        // The profile gets one email detail through a PATCH to the user's own record before the
        // page opens.
        runBlocking { Dorderio.repository.request("business/users/me", newJsonObject().put("details", JSONArray().put(newJsonObject()
            .put("type", "email").put("content", "ink@example.com"))).toRequestBody(), method = com.dorderio.app.network.MethodType.PATCH) }
        val kit = showPage<BrandKit>(Screen.BRAND_KIT)
        // The header rows are searched by view type, so the test does not depend on the fields
        // row's place among them; first throws if no header has that type.
        val position = (0 until kit.headerCount).first { kit.getHeaderViewType(it) == BrandKitElementsWithPlaceholders.FIELDS_VIEW_TYPE }
        awaitUi { kit.recyclerView.findViewHolderForAdapterPosition(position) != null }
        val fields = kit.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ViewGroup>(R.id.llFields)
        // row is recomputed on each call and returns the first visible child of the fields layout,
        // which the test expects to be the email row.
        val row = { (0 until fields.childCount).map { fields.getChildAt(it) }.firstOrNull { it.visibility == View.VISIBLE } }
        awaitUi { row()?.findViewById<android.widget.TextView>(R.id.tvContent)?.text?.toString() == "ink@example.com" }

        row()!!.performClick()
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<EditText>(R.id.etValue)?.text?.toString() == "ink@example.com" }
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.etValue)!!.setText("brand@example.com")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both the server's profile and the row's shown content must read the new value before the
        // wait ends.
        awaitUi { profileDetails()["email"] == "brand@example.com" && row()!!.findViewById<android.widget.TextView>(R.id.tvContent).text.toString() == "brand@example.com" }
    }

    /** The brand kit's colours row lists the kit's colours; a colour added, renamed and removed there changes the kit on the server. */
    @Test
    fun aPaletteColourAddedRenamedAndRemovedOnTheBrandKitPageChangesTheServer() {
        // One colour is seeded, so the chip layout llColors starts with one child.
        runBlocking { Dorderio.repository.request(BrandKitAssetType.COLOR.apiPath(false), newJsonObject().put("type", "color")
            .put("data", newJsonObject().put("name", "Ink").put("color", "#112233")).toRequestBody()) }
        val kit = showPage<BrandKit>(Screen.BRAND_KIT)
        val position = (0 until kit.headerCount).first { kit.getHeaderViewType(it) == BrandKitElementsWithPlaceholders.PALETTES_VIEW_TYPE }
        awaitUi { kit.recyclerView.findViewHolderForAdapterPosition(position) != null }
        val row = kit.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
        val colours = row.findViewById<android.view.ViewGroup>(R.id.llColors)
        awaitUi { colours.childCount == 1 }

        // bAddColor opens the text prompt for a colour code. The chip count and the stored colour
        // count must both reach two.
        row.findViewById<android.view.View>(R.id.bAddColor).performClick()
        enterText("#C0392B")
        awaitUi { colours.childCount == 2 && serverAssets(BrandKitAssetType.COLOR).length() == 2 }

        // The new colour's chip is child 0, so chips are ordered newest first. A tap on a chip
        // opens its popup menu.
        fun chooseForNewColour(itemId: Int) {
            colours.getChildAt(0).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        }
        chooseForNewColour(R.id.edit_name)
        enterText("Brand red")
        // stored reads the data object of each colour. The rename must keep the colour code and
        // set the name.
        val stored = { serverAssets(BrandKitAssetType.COLOR).let { ja -> (0 until ja.length()).map { ja.getJSONObject(it).getJSONObject("data") } } }
        awaitUi { stored().any { it.optString("name") == "Brand red" && it.getString("color") == "#C0392B" } }

        // Deleting a colour chip needs no confirmation, unlike texts and palettes. Only the seeded
        // Ink remains on the server.
        chooseForNewColour(R.id.delete)
        awaitUi { colours.childCount == 1 }
        assertEquals(listOf("Ink"), stored().map { it.getString("name") })
    }

    /** The colours row's palettes button opens the kit's palettes; a palette added and one renamed there change the kit on the server. */
    @Test
    fun thePalettesOpenedFromTheColoursRowAddAndRenamePalettesOnTheServer() {
        // The seeded palette holds one colour, Sand, nested as a colour asset in its colors array.
        runBlocking { Dorderio.repository.request(BrandKitAssetType.PALETTE.apiPath(false), newJsonObject().put("type", "palette")
            .put("data", newJsonObject().put("name", "Summer").put("colors", JSONArray().put(newJsonObject().put("type", "color")
                .put("data", newJsonObject().put("name", "Sand").put("color", "#EEDDAA"))))).toRequestBody()) }
        val kit = showPage<BrandKit>(Screen.BRAND_KIT)
        val position = (0 until kit.headerCount).first { kit.getHeaderViewType(it) == BrandKitElementsWithPlaceholders.PALETTES_VIEW_TYPE }
        awaitUi { kit.recyclerView.findViewHolderForAdapterPosition(position) != null }
        // bPalettes opens BrandKitColors in the activity's own fragment manager. Its list is flat,
        // a palette's name followed by its colours, so the items read Summer, then Sand.
        kit.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.bPalettes).performClick()
        val palettes = { kit.requireActivity().supportFragmentManager.fragments.filterIsInstance<BrandKitColors>().firstOrNull() }
        awaitUi { palettes()?.itemsLoaded == true && palettes()?.refreshing == false }
        val page = palettes()!!
        assertEquals(listOf("Summer", "Sand"), page.items.map { it.name })

        // A tap on adapter position 0 followed by a name adds a palette named Winter and leaves
        // Summer in place.
        page.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        enterText("Winter")
        val names = { serverAssets(BrandKitAssetType.PALETTE).let { ja -> (0 until ja.length()).map { ja.getJSONObject(it).getJSONObject("data").getString("name") }.toSet() } }
        // Each palette appears in the list as a SECTION item, so two of them mean the new palette
        // is shown too.
        awaitUi { names() == setOf("Summer", "Winter") && page.items.count { it.type == "SECTION" } == 2 }

        // toScrollPosition turns the item index into an adapter position, which differs when rows
        // come before the items. A tap on a palette's section row renames that palette.
        val summer = page.items.indexOfFirst { it.name == "Summer" }
        awaitUi { page.recyclerView.findViewHolderForAdapterPosition(page.toScrollPosition(summer)) != null }
        page.recyclerView.findViewHolderForAdapterPosition(page.toScrollPosition(summer))!!.itemView.performClick()
        enterText("Spring")
        awaitUi { names() == setOf("Spring", "Winter") }
    }

    /** The colours row of the brand kit page [kit]: its colour chips, then its palettes. */
    private fun coloursOf(kit: BrandKit): ViewGroup {
        // Uses the same header lookup as the palettes test and returns the chip layout once its
        // row is bound.
        val position = (0 until kit.headerCount).first { kit.getHeaderViewType(it) == BrandKitElementsWithPlaceholders.PALETTES_VIEW_TYPE }
        awaitUi { kit.recyclerView.findViewHolderForAdapterPosition(position) != null }
        return kit.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.llColors)
    }

    /** Picks [itemId] in the latest popup menu. */
    private fun chooseInPopup(itemId: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    /** A palette on the brand kit's colours row is renamed there (an empty name is refused) and removed, on the server too. */
    @Test
    fun aPaletteOnTheColoursRowIsRenamedAndRemovedOnTheServer() {
        // A palette with an empty colors array is seeded, and on this page it appears as the
        // single child of llColors.
        runBlocking { Dorderio.repository.request(BrandKitAssetType.PALETTE.apiPath(false), newJsonObject().put("type", "palette")
            .put("data", newJsonObject().put("name", "Summer").put("colors", JSONArray())).toRequestBody()) }
        val colours = coloursOf(showPage(Screen.BRAND_KIT))
        awaitUi { colours.childCount == 1 }

        // Renaming here happens inline: edit_name reveals etName in the row, and the IME done
        // action submits the text. An empty name gets the must_not_be_empty toast.
        colours.getChildAt(0).findViewById<View>(R.id.bMore).performClick()
        chooseInPopup(R.id.edit_name)
        val name = colours.getChildAt(0).findViewById<EditText>(R.id.etName)
        name.setText("")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(name.context.getString(R.string.must_not_be_empty), ShadowToast.getTextOfLatestToast())
        name.setText("Winter")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The server's name is polled first, then the row's shown tvName.
        awaitUi { serverAssets(BrandKitAssetType.PALETTE).getJSONObject(0).getJSONObject("data").getString("name") == "Winter" }

        awaitUi { colours.getChildAt(0)?.findViewById<android.widget.TextView>(R.id.tvName)?.text?.toString() == "Winter" }
        colours.getChildAt(0).findViewById<View>(R.id.bMore).performClick()
        // Deleting a palette asks for confirmation, and the chip layout is empty afterwards.
        chooseInPopup(R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { colours.childCount == 0 }
        assertEquals(0, serverAssets(BrandKitAssetType.PALETTE).length())
    }

    /** A palette's name field left with Back closes again and drops what was typed; the server keeps the name. */
    @Test
    fun aPaletteNameFieldLeftWithBackKeepsTheName() {
        runBlocking { Dorderio.repository.request(BrandKitAssetType.PALETTE.apiPath(false), newJsonObject().put("type", "palette")
            .put("data", newJsonObject().put("name", "Summer").put("colors", JSONArray())).toRequestBody()) }
        val colours = coloursOf(showPage(Screen.BRAND_KIT))
        awaitUi { colours.childCount == 1 }
        // The row is looked up once. The checks below expect that same view after Back.
        val row = colours.getChildAt(0)

        row.findViewById<View>(R.id.bMore).performClick()
        chooseInPopup(R.id.edit_name)
        val name = row.findViewById<EditText>(R.id.etName)
        // Editing hides tvName while etName is in use.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvName).visibility)
        name.setText("Winter")
        // onKeyPreIme receives a Back key-up, the event a field gets before the soft keyboard
        // handles it.
        name.onKeyPreIme(android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))

        // Back shows tvName again, hides etName, resets its text to the stored name, and the
        // server's name stays unchanged.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvName).visibility)
        assertEquals(View.GONE, name.visibility)
        assertEquals("Summer", name.text.toString())
        assertEquals("Summer", serverAssets(BrandKitAssetType.PALETTE).getJSONObject(0).getJSONObject("data").getString("name"))
    }

    /** Picks [color] in the open colour picker and confirms it. */
    private fun pickInColorPicker(color: Int) {
        // find walks the dialog's view tree depth first and returns the first CustomColorPicker it
        // meets, or null if there is none.
        fun find(v: View): com.dorderio.app.fragments.CustomColorPicker? = v as? com.dorderio.app.fragments.CustomColorPicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.window?.decorView?.let(::find) != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView)!!.color = color
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** A colour of the kit given another colour from the colour picker of its chip's swatch keeps it on the server. */
    @Test
    fun aColourGivenAnotherColourOnTheColoursRowChangesOnTheServer() {
        runBlocking { Dorderio.repository.request(BrandKitAssetType.COLOR.apiPath(false), newJsonObject().put("type", "color")
            .put("data", newJsonObject().put("name", "Ink").put("color", "#112233")).toRequestBody()) }
        val colours = coloursOf(showPage(Screen.BRAND_KIT))
        awaitUi { colours.childCount == 1 }

        // A tap on the chip's vColor swatch opens the picker. parseColor of #2E86C1 gives an
        // opaque colour, so the server stores it with the FF alpha byte as #FF2E86C1.
        colours.getChildAt(0).findViewById<View>(R.id.vColor).performClick()
        pickInColorPicker(android.graphics.Color.parseColor("#2E86C1"))
        awaitUi { serverAssets(BrandKitAssetType.COLOR).getJSONObject(0).getJSONObject("data").getString("color") == "#FF2E86C1" }
    }

    /** A tap on a palette of the colours row gives it a colour from the colour picker, kept on the server. */
    @Test
    fun aPaletteGivenAColourFromThePickerKeepsItOnTheServer() {
        runBlocking { Dorderio.repository.request(BrandKitAssetType.PALETTE.apiPath(false), newJsonObject().put("type", "palette")
            .put("data", newJsonObject().put("name", "Summer").put("colors", JSONArray())).toRequestBody()) }
        val colours = coloursOf(showPage(Screen.BRAND_KIT))
        awaitUi { colours.childCount == 1 }

        // A tap on the palette chip itself opens the picker and adds the picked colour to the
        // palette's empty colors array. The array ends with one entry, stored as #FFEEDDAA.
        colours.getChildAt(0).performClick()
        pickInColorPicker(android.graphics.Color.parseColor("#EEDDAA"))
        awaitUi { serverAssets(BrandKitAssetType.PALETTE).getJSONObject(0).getJSONObject("data").optJSONArray("colors")?.length() == 1 }
        assertEquals("#FFEEDDAA", serverAssets(BrandKitAssetType.PALETTE).getJSONObject(0).getJSONObject("data").getJSONArray("colors")
            .getJSONObject(0).getJSONObject("data").getString("color"))
    }

    /** A logo uploaded for the brand kit is stored in the kit on the server and listed on the logos page. */
    @Test
    fun anUploadedLogoIsStoredInTheKitAndListed() {
        // Logos use the LIBRARY_LOGO flow. The stored data.source and the listed URL must both
        // equal the uploaded URL.
        val logos = showPage<BrandKitLogos>(Screen.BRAND_KIT_LOGOS)
        val photo = Media(Media.typeOnlineUrl).apply { url = AppEnvironment.apiBaseUrl() + "uploads/logos/mark.png" }
        Event("cmdPhotoUploaded", payload = BrandKitContext.MANAGE_USER_ASSETS, media = photo, mediaPickingFlow = MediaPickingFlow.LIBRARY_LOGO).send()

        awaitUi { logos.items.isNotEmpty() }
        assertEquals(photo.url, serverAssets(BrandKitAssetType.LOGO).getJSONObject(0).getJSONObject("data").getString("source"))
        assertEquals(photo.url, logos.items.single().url)
    }

    /** The placeholders row of the logos page shows the company's placeholder with its logo; a tap hands the logo to the picking flow. */
    @Test
    fun aPlaceholderOfTheLogosRowHandsItsLogoToThePickingFlow() {
        // The logo is created first because the company's placeholder_values map main_logo to that
        // logo's server id, given as text. placeholder_names supplies the label shown in the slot.
        val logo = newJsonObject().put("type", "logo").put("data", newJsonObject().put("name", "Main logo").put("type", 1)
            .put("source", AppEnvironment.apiBaseUrl() + "uploads/logos/main.png"))
        val id = runBlocking { Dorderio.repository.execute<JSONObject>(BrandKitAssetType.LOGO.apiPath(false), logo.toRequestBody()).data!!.getLong("id") }
        runBlocking { setActiveCompany(Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme")
            .put("placeholder_ids", JSONArray().put("main_logo")).put("placeholder_names", JSONArray().put("Primary logo"))
            .put("placeholder_values", JSONObject().put("main_logo", id.toString())).toRequestBody()).data!!) }
        val logos = Screen.BRAND_KIT_LOGOS.create() as BrandKitLogos
        logos.arguments = Bundle().apply {
            putInt("argBrandKitContext", BrandKitContext.MANAGE_USER_ASSETS.ordinal)
            // argMediaPickingFlow names the flow by its enum name. forcePlaceholders is set before
            // the fragment is shown, and the test then expects the placeholders row at adapter
            // position 0.
            putString("argMediaPickingFlow", MediaPickingFlow.LIBRARY_LOGO.name)
        }
        logos.forcePlaceholders = true
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        activity.showFragment(logos as ScreenFragment)

        // The wait ends when the main_logo slot has a tag, which the test takes as the slot having
        // its logo.
        awaitUi { (logos.recyclerView.findViewHolderForAdapterPosition(0) as? BrandKitElementsWithPlaceholders<*>.PlaceholdersViewHolder)
            ?.placeholderViews?.get("main_logo")?.tag != null }
        val slot = (logos.recyclerView.findViewHolderForAdapterPosition(0) as BrandKitElementsWithPlaceholders<*>.PlaceholdersViewHolder).placeholderViews["main_logo"]!!
        assertEquals("Primary logo", slot.findViewById<android.widget.TextView>(R.id.tvName).text.toString())
        // Handing the logo to the picking flow finishes the activity, and that is what the test
        // waits for.
        slot.performClick()
        awaitUi { activity.isFinishing }
    }

    /** A font file uploaded from the device is added to the brand kit on the server and listed on the brand kit page. */
    @Test
    fun anUploadedFontFileIsAddedToTheKitAndListed() {
        val kit = showPage<BrandKit>(Screen.BRAND_KIT)
        // Reading the picked file requires the storage permission, which is granted on the
        // application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        // The bytes of the app's nunito.ttf are copied into the files directory under a new name,
        // so the family must come from the file's contents and not from its name.
        val ttf = File(kit.requireContext().filesDir, "Nunito-Bold.ttf").apply { writeBytes(File("src/main/res/font/nunito.ttf").readBytes()) }
        // uploadPickedFile starts FileUploadService with an intent. The test takes that intent
        // from the started services, skipping any others, and builds and starts the service by
        // hand with it; first throws if no such intent was queued.
        uploadPickedFile(kit.requireActivity(), Intent().setData(Uri.fromFile(ttf)), Bundle())
        val upload = generateSequence { shadowOf(kit.requireActivity().application).nextStartedService }.first { it.component?.className == FileUploadService::class.java.name }
        val service = Robolectric.buildService(FileUploadService::class.java, upload).create().startCommand(0, 1).get()

        // The font is named by the family its file gives (the bundled placeholder font names DejaVu Sans).
        awaitUi { kit.items.any { it.family == "DejaVu Sans" } }
        assertEquals("DejaVu Sans", serverAssets(BrandKitAssetType.FONT).getJSONObject(0).getJSONObject("data").getString("family"))
        // The service was created by the test, so the test also destroys it.
        service.onDestroy()
    }

    /** Each page of the brand assets tab lists the assets of its kind that the server keeps for the kit. */
    @Test
    fun eachPageOfTheBrandAssetsTabListsTheKitsAssetsOfItsKind() {
        // One asset of each of five types is seeded. Each request's type is the enum name in lower
        // case, and the video keeps its URL under file rather than source.
        val base = AppEnvironment.apiBaseUrl() + "uploads/"
        val served = mapOf(
            BrandKitAssetType.FONT to newJsonObject().put("name", "Lora").put("family", "Lora").put("variants", JSONArray().put(newJsonObject().put("name", "regular").put("url", base + "fonts/lora.ttf"))),
            BrandKitAssetType.TEXT to newJsonObject().put("name", "Slogan").put("content", "Fresh every day"),
            BrandKitAssetType.IMAGE to newJsonObject().put("name", "Shop").put("source", base + "images/shop.png"),
            BrandKitAssetType.ICON to newJsonObject().put("name", "Leaf").put("source", base + "icons/leaf.svg"),
            BrandKitAssetType.VIDEO to newJsonObject().put("name", "Tour").put("file", base + "videos/tour.mp4"))
        runBlocking { served.forEach { (type, data) -> Dorderio.repository.request(type.apiPath(false), newJsonObject().put("type", type.name.lowercase()).put("data", data).toRequestBody()) } }
        val assets = Screen.BRAND_ASSETS.create() as BrandAssets
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(assets as ScreenFragment)
        // count is the number of pages, one for each seeded type.
        awaitUi { assets.view != null && assets.count == 5 }

        val expected = listOf(BrandKitAssetType.FONT to "Lora", BrandKitAssetType.TEXT to "Slogan", BrandKitAssetType.IMAGE to "Shop",
            BrandKitAssetType.ICON to "Leaf", BrandKitAssetType.VIDEO to "Tour")
        // Pages are checked in tab order: fonts, texts, images, icons, videos. Each page's
        // assetType must match the type at its index.
        expected.forEachIndexed { i, (type, name) ->
            assets.selectPage(i)
            // A page first shows what the app cached of the kit, then what the server lists.
            awaitUi { (assets.pageFragments[i] as? BrandKitElements<*>)?.takeIf { !it.refreshing }?.items?.map { it.name } == listOf(name) }
            assertEquals(type, (assets.pageFragments[i] as BrandKitElements<*>).assetType)
        }
    }

    /** Shows the brand assets tab with [args] and its videos page, runs [check] on it, then closes it. */
    private fun withAssetsAndVideos(args: Bundle, check: (BrandAssets) -> Unit) {
        // The activity controller is kept so the activity can be destroyed after check, which ends
        // its fragments before the next test. Page 4 is the videos page.
        val assets = (Screen.BRAND_ASSETS.create() as BrandAssets).apply { arguments = args }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup()
        activity.get().showFragment(assets as ScreenFragment)
        awaitUi { assets.view != null && assets.count == 5 }
        assets.selectPage(4)
        awaitUi { assets.pageFragments[4] != null }
        check(assets)
        activity.destroy()
    }

    /** The brand assets opened with an action ("action:type:company") hand its add request to the videos page. */
    @Test
    fun theBrandAssetsActionReachesTheVideosPage() = withAssetsAndVideos(Bundle().apply { putString("argAction", "ADD_VIDEO:ADD:false") }) { assets ->
        assertEquals("ADD", assets.pageFragments[4]!!.arguments?.getString("argAction"))
    }

    /** An add-video request to the brand assets hands its video type to the videos page. */
    @Test
    fun anAddVideoRequestHandsItsTypeToTheVideosPage() = withAssetsAndVideos(Bundle()) { assets ->
        assets.arguments!!.putString("argAction", "ADD_VIDEO:IMAGE:false")
        // The action type is read from the assets' argAction when cmdAddVideo arrives with the
        // BRAND_ASSETS ordinal as its number. The videos page then holds the IMAGE ordinal as an
        // int argAction, whereas the action given at open time above reached it as the string ADD.
        assets.onEventMainThread(Event("cmdAddVideo", number = Screen.BRAND_ASSETS.ordinal))
        assertEquals(VideoPart.Type.IMAGE.ordinal, assets.pageFragments[4]!!.arguments?.getInt("argAction"))
    }
}
