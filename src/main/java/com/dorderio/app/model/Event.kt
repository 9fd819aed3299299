package com.dorderio.app.model

import android.os.Handler
import android.os.Looper
import com.dorderio.app.activity.MediaPickingFlow
import de.greenrobot.event.EventBus

/**
 * The app's event bus message: a command name ("cmd...") with what it carries. send() and post()
 * hand it to the default EventBus, which calls onEventMainThread(Event) (or onEvent) on every
 * object registered there with EventBus.getDefault().register(this).
 *
 * Senders and readers name the same slot in several ways (data, obj, payload and item are the
 * carried object; name, key, action and type the command; code and recipientHash the id; string and
 * argString the text), so each of those names reads the one slot it stands for.
 */
class Event(
    val command: String,
    text: Any? = null,
    id: Int = 0,
    extraText: String? = null,
    data: Any? = null,
    extra: Any? = null,
    val project: Project? = null,
    media: Media? = null,
    value: Any? = null,
    flag: Boolean? = null,
    obj: Any? = null,
    payload: Any? = null,
    item: Any? = null,
    info: Any? = null,
    type: Any? = null,
    number: Int? = null,
    position: Int? = null,
    callerId: Int? = null,
    int: Int? = null,
    long: Long? = null,
    boolean: Boolean? = null,
    isBoolean: Boolean? = null,
    booleanValue: Boolean? = null,
    bold: Boolean? = null,
    success: Boolean? = null,
    val message: String? = null,
    val url: String? = null,
    name: String? = null,
    extras: Any? = null,
    extraData: Any? = null,
    extra2: String? = null,
    flow: MediaPickingFlow? = null,
    mediaPickingFlow: MediaPickingFlow? = null,
    flowOverride: MediaPickingFlow? = null,
    brandKitContext: Any? = null,
    bkContext: Any? = null,
    bk: Any? = null,
    objData: Any? = null,
    withReference: Any? = null,
    param: Any? = null,
    element: Any? = null,
    elementId: Any? = null,
    fileStatus: Any? = null,
    sticker: Any? = null,
    json: Any? = null,
    list: Any? = null,
    list2: Any? = null,
    objectsList: Any? = null,
    layers: Any? = null,
    newLayers: Any? = null,
    subResult: Any? = null,
    userSettings: Any? = null,
    subId: Any? = null,
    ids: Any? = null,
    companyId: Any? = null,
    folderId: Any? = null,
    projectPageId: Any? = null,
    pendingAction: Any? = null,
    action: Any? = null,
    actionType: Any? = null,
    selectAction: Any? = null,
    source: Any? = null,
    screen: Any? = null,
    pagerScreen: Any? = null,
    arg0: Any? = null,
    importance: Any? = null,
    withStickers: Any? = null,
    downloadedBrandKitAssets: Any? = null,
    primaryValue: Any? = null,
    isLoadingPreview: Boolean? = null,
    isVector: Boolean? = null,
    autoFinish: Boolean? = null,
    force: Boolean? = null,
    updateInline: Boolean? = null,
    var target: Any? = null,
    val ignoreIfNoSubscribers: Boolean = false
) {
    /** A text given as the second argument; any other object there is the carried object. */
    val text: String? = text as? String

    val id: Int = callerId ?: int ?: id

    val extraText: String? = extraText ?: extra2

    var data: Any? = data ?: obj ?: payload ?: item ?: extras ?: bk ?: objData ?: withReference ?: element ?: elementId ?: fileStatus
        ?: sticker ?: json ?: list ?: objectsList ?: layers ?: newLayers ?: subResult ?: text?.takeIf { it !is String && it !is Int }

    /** What the command is about, beside the carried object (the network a sign-in authorized). */
    val param: Any? = param

    val extra: Any? = extra ?: extraData ?: list2 ?: info ?: userSettings

    val number: Int = number ?: position ?: text as? Int ?: 0

    val flag: Boolean? = flag ?: boolean ?: isBoolean ?: booleanValue ?: bold ?: success ?: isLoadingPreview ?: isVector ?: autoFinish
        ?: force ?: updateInline

    val value: Any? = value ?: primaryValue ?: importance

    val media: Media? = media

    val flow: MediaPickingFlow? = flow ?: mediaPickingFlow ?: flowOverride

    val brandKitContext: Any? = brandKitContext ?: bkContext

    val longValue: Long? = long

    /** The file name of an uploaded file (FileUploadService passes it as name). */
    val filePath: String? = name

    private val typeValue: Any? = type ?: actionType ?: selectAction ?: action ?: pendingAction ?: source ?: screen ?: pagerScreen
        ?: subId ?: ids ?: companyId ?: folderId ?: projectPageId ?: arg0 ?: withStickers ?: downloadedBrandKitAssets

    /** The type given to the event, else its command. */
    val type: Any?
        get() = typeValue ?: command

    val name: String get() = command
    val key: String get() = command
    val action: String get() = command
    val obj: Any? get() = data
    val payload: Any? get() = data
    val item: Any? get() = data
    val code: Int get() = id
    val recipientHash: Int get() = id
    val string: String? get() = text
    val argString: String? get() = text
    val actionOnSave: String? get() = text
    val booleanValue: Boolean? get() = flag
    val checked: Boolean? get() = flag
    val reset: Boolean? get() = flag
    val mediaPickingFlow: MediaPickingFlow? get() = flow

    /** Hands the event to the bus after delay milliseconds, on the main thread. */
    fun send(delay: Long = 0L) {
        if (ignoreIfNoSubscribers && !EventBus.getDefault().hasSubscriberForEvent(Event::class.java))
            return
        val handler = Handler(Looper.getMainLooper())
        if (delay > 0L || Looper.myLooper() != Looper.getMainLooper())
            handler.postDelayed({ EventBus.getDefault().post(this) }, delay)
        else
            EventBus.getDefault().post(this)
    }

    fun post(delay: Long = 0L) = send(delay)

    fun postDelayed(delay: Long) = send(delay)

    fun postOnMainThread() = send()

    fun broadcast() = send()

    override fun toString(): String = "Event($command, text = $text, id = $id, data = $data)"

    /** An event with only its command (for Java callers). */
    constructor(command: String) : this(command, null)

    companion object {
        /** Records [event] in the app's log with its [data], [destinationId] and [sourceId]; no listener gets it. */
        @JvmStatic
        fun dispatch(event: Event, data: Long, destinationId: Int, sourceId: Any?) =
            com.dorderio.app.utilities.Analytics.log("${event.command} data=$data destination=$destinationId source=$sourceId")
    }
}
