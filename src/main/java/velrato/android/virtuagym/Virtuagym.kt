/*
 * Starts up the application process: the init block sets the static instance and build-flavour
 * values, and onCreate opens the fitness database, fills the injected fields, forces the light
 * theme and launches asynchronous setup. The class then observes the process lifecycle, so
 * onStart, onResume and onStop run when the app as a whole enters or leaves the foreground, not
 * once per activity.
 */
package velrato.android.virtuagym

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.multidex.MultiDex
import androidx.work.Configuration
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsInteractor
import velrato.android.common.domain.cleaner.Cleaner
import velrato.android.common.domain.model.user.UserMapper
import velrato.android.common.domain.prefs.InstallIdPrefsInteractor
import velrato.android.common.domain.sync.worker.SyncWorkerManager
import velrato.android.common.injection.CommonInjector
import velrato.android.logging.Logger
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.data.notification.reminder.ReminderNotificationController
import velrato.android.virtuagym.domain.db.FitnessDatabase
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorkerType
import javax.inject.Inject
import kotlinx.coroutines.launch
import rx.plugins.RxJavaHooks

class Virtuagym : VelratoAppBase(), Configuration.Provider, DefaultLifecycleObserver {

    override val versionName: String
        get() = "11.3.11"

    @Inject
    internal lateinit var userMapper: UserMapper

    @Inject
    internal lateinit var syncWorkerManager: SyncWorkerManager

    @Inject
    internal lateinit var reminderNotificationController: ReminderNotificationController

    @Inject
    internal lateinit var analyticsInteractor: AnalyticsInteractor

    @Inject
    internal lateinit var cleaner: Cleaner

    lateinit var fitnessDatabase: FitnessDatabase

    private var started = true

    /**
     * WorkManager reads this through Configuration.Provider when it initializes on demand, and it
     * logs only messages at INFO or above.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .build()

    /**
     * Runs when the Application object is constructed, before attachBaseContext and onCreate, so
     * later startup code already sees the instance and flavour values.
     */
    init {
        instance = this
        BuildFlavourConfig.flavour = "cma"
        BuildFlavourConfig.shouldUseAccessTokenAuth = true
        BuildFlavourConfig.virtuagymAppId = 28661
        VelratoAppBase.VIRTUAGYM_APP_ID = 28661
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super<VelratoAppBase>.onCreate()

        // Create the database
        fitnessDatabase = FitnessDatabase(baseContext)

        // Initialize database.
        fitnessDatabase.writableDatabase

        // After this registration the process-level events drive the onStart, onResume and onStop
        // overrides below.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Initialize app wide injector.
        CommonInjector.componentFactory = Injector.ComponentFactory(this)
        // Fills the lateinit @Inject fields that the lifecycle callbacks dereference; reading any
        // of them before this call throws.
        Injector.get().inject(this)

        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Run the async setup
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            // Runs in the process lifecycle scope, so onCreate returns without waiting for this
            // setup.
            runAsyncSetup(this@Virtuagym)
        }

        // Rx errors that no subscriber can take go to the log.
        RxJavaHooks.setOnError { Logger.logException(it) }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        analyticsInteractor.logEvent(AnalyticsEvent.ACTION_APP_OPENED)
    }

    override fun onStart(owner: LifecycleOwner) {
        started = true

        // A blank install_id, which is also the default when the key is absent, is taken as a
        // first launch: an ID is generated and the first-launch event is logged.
        if (VelratoAppBase.prefs.getString("install_id", "").isBlank()) {
            InstallIdPrefsInteractor().generateInstallId()
            analyticsInteractor.logEvent(AnalyticsEvent.ACTION_APP_FIRST_LAUNCH)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // On each move to the background, reminders are refreshed and a TO_BACKGROUND_SYNC sync is
        // started, tied to the process lifecycle owner.
        reminderNotificationController.refreshNotifications()
        syncWorkerManager.startSync(ProcessLifecycleOwner.get(), FitnessSyncWorkerType.TO_BACKGROUND_SYNC.type)
    }

    companion object {

        /**
         * Shared access to the application instance.
         */
        @JvmStatic
        lateinit var instance: Virtuagym
            /**
             * Only this class assigns it, in the init block.
             */
            private set
    }
}
