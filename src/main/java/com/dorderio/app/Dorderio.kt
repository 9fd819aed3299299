package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.VersionedEndpointsRepository
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.currentUserId
import com.dorderio.core.base.Config
import com.dorderio.core.base.activityCount
import com.dorderio.core.base.SessionListener
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import di.AppDispatchers
import io.sentry.Hint
import io.sentry.IScope
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.User
import javax.inject.Inject
import javax.inject.Named
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The Application: Hilt_Dorderio builds the component and sets the @Inject fields before onCreate
 * goes on; the companion hands the repositories and the application scope to the rest of the app.
 */
class Dorderio : Hilt_Dorderio(), SubscriptionObserver {

    @Inject
    lateinit var injectedRepository: Repository

    @Inject
    lateinit var injectedConfigRepository: ConfigRepository

    @Inject
    lateinit var injectedUserRepository: UserRepository

    @Inject
    lateinit var injectedFormatsCache: FormatsRepository

    @Inject
    lateinit var injectedVersionedEndpointsRepository: VersionedEndpointsRepository

    @Inject
    lateinit var injectedSizeRepository: SizeRepository

    @Inject
    lateinit var injectedDesignRepository: DesignRepository

    @Inject
    lateinit var injectedPaymentRepository: PaymentRepository

    @Inject
    @field:Named("Dispatchers")
    lateinit var dispatchers: AppDispatchers

    val configRepository: ConfigRepository
        get() = injectedConfigRepository

    /** Work that outlives any screen; a failing child cancels neither the scope nor its siblings. */
    val applicationScope: CoroutineScope by lazy { CoroutineScope(dispatchers.io + SupervisorJob()) }

    /** The user a push registration was started for. */
    override var userId: String = ""

    override fun onCreate() {
        super<Hilt_Dorderio>.onCreate()
        application = this
        Config.screens = Screen.values().toList()
        SentryAndroid.init(this, SentryAndroidOptionsConfigurator())
        CrashReportingSetup(this)(this)
        Sentry.configureScope(SentryEventProcessor())
        Firebase.remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().apply(RemoteConfigSettingsConfigurer).build())
        registerActivityLifecycleCallbacks(SessionListener())
        Config.screenTracker = com.dorderio.app.utilities.SessionListener(injectedRepository, applicationScope, dispatchers)
        registerActivityLifecycleCallbacks(ActivityLifecycleListener())
        Config.fragmentCallbacks = FragmentLifecycleListener()
        Config.analytics = object : Config.Analytics {
            override fun trackScreen(activity: Activity?, name: String) = Analytics.trackScreen(name)
        }
        super<SubscriptionObserver>.onCreate()
        launchAppTask { startNotificationService() }
        launchAppTask { initializeTwitter() }
    }

    /** Declared here so that the bus finds it: it looks at the class's own methods, not the interface's. */
    override fun onEventMainThread(event: Event) = super.onEventMainThread(event)

    companion object {
        @JvmStatic
        lateinit var application: Dorderio
            private set

        val app: Dorderio get() = application

        /** Runs [block] with the activity created, started or resumed last, while it exists. */
        fun runWithActivity(block: (android.app.Activity) -> Unit) {
            com.dorderio.core.base.currentActivity?.let(block)
        }

        /** The in-app notifications waiting for the user, and those of them not read yet. */
        var waitingNotificationCount = 0
            private set
        var inAppNotificationCount = 0

        fun setNotificationCount(count: Int) {
            waitingNotificationCount = count
        }

        @JvmStatic
        val repository: Repository
            get() = application.injectedRepository

        val configRepository: ConfigRepository
            get() = application.injectedConfigRepository

        @JvmStatic
        val userRepository: UserRepository
            get() = application.injectedUserRepository

        @JvmStatic
        val formatsRepository: FormatsRepository
            get() = application.injectedFormatsCache

        @JvmStatic
        val sizesRepository: SizeRepository
            get() = application.injectedSizeRepository

        @JvmStatic
        val designRepository: DesignRepository
            get() = application.injectedDesignRepository

        @JvmStatic
        val paymentRepository: PaymentRepository
            get() = application.injectedPaymentRepository

        val applicationScope: CoroutineScope
            get() = application.applicationScope

        /** A sign-in screen offered to a guest: the next sign-in screen returns to guest mode. */
        var pendingRedirectFromGuestMode = false

        /** The next sign-in screen is part of an upgrade. */
        var pendingUpgradeFlow = false

        /** True while a sign-in screen is up; entering the app clears it. */
        var showingSignIn = false

        /** Run on the first screen after the next sign-in. */
        var doOnLogin: ((Activity) -> Unit)? = null

        /** Runs [block] on the first screen after the user signs in. */
        fun runAfterSignIn(block: (Activity) -> Unit) {
            doOnLogin = block
        }

        /** The email providers the app's config turns away at sign-in, or null without a config. */
        val blacklistedEmailProviders: List<String>?
            get() = configRepository.getConfig()?.optJSONArray("blacklisted_email_providers")?.let { providers ->
                List(providers.length()) { providers.optString(it) }
            }

        /** Sentry's options: reports go only to a DSN that a setting gives (none: Sentry stays off). */
        @JvmStatic
        fun configure(options: SentryAndroidOptions) {
            options.dsn = AppEnvironment.sentryDsn
            options.environment = AppEnvironment.environmentName
            options.beforeSend = SentryBeforeSendCallback()
        }

        /** Each report before it leaves: it names the signed-in user, if the scope named none. */
        @JvmStatic
        fun processEvent(event: SentryEvent, hint: Hint): SentryEvent {
            if (event.user == null)
                event.user = currentUserId?.let { id -> User().apply { this.id = id } }
            return event
        }

        /** The scope of the reports: the signed-in user (none when signed out). */
        @JvmStatic
        fun onEvent(scope: IScope) {
            scope.user = currentUserId?.let { id -> User().apply { this.id = id } }
        }

        /** The app's remote config (config.json from the server), null until it is fetched. */
        val remoteConfig: JSONObject?
            get() = configRepository.getConfig()

        fun remoteConfig(): JSONObject? = remoteConfig

        /** The app's settings: those of the server config. */
        fun appSettings(): JSONObject? = remoteConfig

        /** The remote config under the name the credit packs read it by. */
        val cloudConfig: JSONObject? get() = remoteConfig

        /** The scope of work that belongs to the app. */
        fun appScope(): CoroutineScope = applicationScope

        /** The token of the purchase being completed right now, which the purchases check leaves to that flow. */
        var pendingPurchaseToken: String? = null

        /** Set while a log-out clears the session. */
        @Volatile
        var loggingOut = false
            private set

        fun setLoggingOut(loggingOut: Boolean) {
            this.loggingOut = loggingOut
        }

        /** The count of unread notifications shown on the app's icon. */
        var badgeCount = 0
            private set

        fun setBadgeCount(count: Int) {
            badgeCount = count
        }

        /** Whether a screen took the last command posted for it on the bus (cleared before posting). */
        var eventHandled = false
            private set

        fun setEventHandled(handled: Boolean) {
            eventHandled = handled
        }

        /** Other activities of the app are running besides the one asking. */
        fun hasRunningActivities(): Boolean = activityCount > 1

        /**
         * Opens what a tapped notification's payload leads to: its own link (the deep link the push
         * carried, else its web address) through RedirectActivity, which reads the app's links;
         * without a link, the app's start screen. [requestCode] tells where it was tapped.
         */
        @Suppress("UNUSED_PARAMETER")
        fun openNotification(context: Context, data: JSONObject?, requestCode: Int = 0) {
            val link = listOf("gcm.n.link_android", "gcm.n.link", "url")
                .firstNotNullOfOrNull { key -> data?.optString(key)?.takeIf { it.isNotEmpty() } }
            val intent = if (link != null)
                Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, RedirectActivity::class.java)
            else
                context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Starts a task that belongs to the app, not to the screen that asked for it. */
        fun launchAppTask(block: suspend CoroutineScope.() -> Unit): Job = applicationScope.launch(block = block)

        /** The active company workspace's data as the app keeps it; null in the user's own. */
        val company: JSONObject? get() = com.dorderio.app.utilities.getActiveCompanyData()

        /** The editor's supported list (api/support/list: the features under "editor"), kept in the preferences; null until fetched. */
        var supported: JSONObject?
            get() = com.dorderio.core.base.getDefaultPreferences().getString("prefsKeySupportedList", null)?.let { JSONObject(it) }
            set(value) = com.dorderio.core.base.getDefaultPreferences().edit().putString("prefsKeySupportedList", value?.toString()).apply()
        /** The editor's list of what it supports, as last fetched ("api/support/list"); null before the first. */
        fun supportedList(): JSONObject? = com.dorderio.core.base.prefs().getString("prefsKeySupportedList", null)?.let(::JSONObject)

        fun updateSupportedList(list: JSONObject) = com.dorderio.core.base.prefs().edit().putString("prefsKeySupportedList", list.toString())
            .putLong("prefsKeyLastSupportedListUpdate", System.currentTimeMillis()).apply()
    }
}
