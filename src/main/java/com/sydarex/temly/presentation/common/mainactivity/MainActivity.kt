/*
 * Hosts the navigation layout and routes app-wide input: key events go first to an optional
 * listener, back presses go to registered interceptors, and incoming VIEW or SEND intents go to
 * the file import view model once its scope is ready. On a fresh start, or when the process has
 * not yet run it, onCreate runs database setup and service-factory registration before
 * super.onCreate. It then builds a FullscreenController on the main-thread coroutine scope after
 * the DI container resolves, and later multi-window changes are forwarded to that controller.
 * onDestroy cancels the scope and clears the DI container unless the activity is only being
 * recreated for a configuration change.
 */
package com.sydarex.temly.presentation.common.mainactivity

import android.content.res.Configuration
import android.os.Build
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import app.core.shared.cards.schedule.editor.BatchCardEditor
import app.core.shared.db.DatabaseSetup
import app.bootstrap.AppContainer
import app.ui.fullscreen.DiContainer
import app.ui.fullscreen.FullscreenController
import app.ui.fullscreen.StartupStates
import app.deck.selection.AppServices
import app.deck.selection.HomeScreenState
import app.home.fileimport.FileImportDiScope
import app.home.fileimport.FileImportEvent
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.isDarkMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    var windowModeController: FullscreenController? = null
    private val viewCache = mutableMapOf<Int, View>()
    private val backPressInterceptors = mutableListOf<BackPressInterceptor>()
    /**
     * SupervisorJob keeps one failing launch from cancelling the others; Main.immediate runs
     * launched blocks on the main thread, starting at once when already there.
     */
    private val coroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * A listener returning true consumes the event, so super.dispatchKeyEvent is skipped; with no
     * listener or a null event, dispatch falls through.
     */
    var keyEventListener: ((KeyEvent) -> Boolean)? = null

    private fun notifyMultiWindowChanged(activity: MainActivity) {
        // The controller is null until the DI scope resolves in onCreate, and a change arriving
        // before then is dropped.
        windowModeController?.setLockedFullscreen(activity.isInMultiWindowMode)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val handled = event?.let { keyEventListener?.invoke(it) } ?: false

        return if (handled) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    fun interface BackPressInterceptor {
        fun consumeBackPress(): Boolean
    }

    fun addBackPressInterceptor(backPressInterceptor: BackPressInterceptor) {
        backPressInterceptors.add(backPressInterceptor)
    }

    fun removeBackPressInterceptor(backPressInterceptor: BackPressInterceptor) {
        backPressInterceptors.remove(backPressInterceptor)
    }

    override fun onBackPressed() {
        // Interceptors are asked in registration order; the first to return true stops both the
        // loop and default back handling, and an empty list goes straight to super.
        for (interceptor in backPressInterceptors) {
            if (interceptor.consumeBackPress()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Posting reads isInMultiWindowMode on a later main-loop turn rather than inside the
            // callback itself.
            Handler(Looper.getMainLooper()).post {
                notifyMultiWindowChanged(this)
            }
        }
    }

    private fun registerServiceFactories() {
        // Only factory lambdas are registered here; when they run and build these objects is up to
        // AppServices and FileImportDiScope.
        AppServices.register {
            AppServices.create(
                HomeScreenState(),
                BatchCardEditor(AppContainer.getInstance().globalState)
            )
        }
        FileImportDiScope.register {
            FileImportDiScope()
        }
    }

    init {
        // The init block runs at construction, before onCreate, so DI initialization has already
        // started when onCreate awaits its scope.
        DiContainer.initializeAsync()
    }

    companion object {
        /**
         * Companion state lasts for the process, so it survives activity recreation but is reset
         * after process death, when savedInstanceState can still be non-null.
         */
        private var setupDoneInProcess = false
    }

    /**
     * Files sent to the app (VIEW or SEND) go to the file import; other intents hold no file.
     */
    private fun receiveFiles(intent: Intent) {
        if (intent.action !in listOf(Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE)) return
        coroutineScope.launch {
            // awaitScope suspends until the import scope is available; if it yields null, the
            // intent is dropped.
            FileImportDiScope.awaitScope()?.fileImportViewModel?.postEvent(FileImportEvent.IntentReceivedEvent(intent))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        receiveFiles(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate on a fresh start or in a new process. When the activity is
        // recreated from saved state in the same process, database setup and factory registration
        // are skipped.
        if (savedInstanceState == null || !setupDoneInProcess) {
            DatabaseSetup.setup()
            registerServiceFactories()
            setupDoneInProcess = true
        }
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isDarkMode == true) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        setContentView(R.layout.activity_main)
        val navController = findNavController(R.id.mainActivityHostFragment)
        // getIntent still returns the launch intent after recreation, so it is only imported on
        // first creation to avoid importing it twice.
        if (savedInstanceState == null) receiveFiles(intent)
        coroutineScope.launch {
            val ctx = DiContainer.awaitScope() ?: return@launch
            if (savedInstanceState == null) {
                // The startup state is reset only on a fresh start; recreation keeps the current
                // one.
                ctx.component.setStartupState(StartupStates.Initial.state)
            }
            val isMultiWindow = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                isInMultiWindowMode
            } else {
                false
            }
            windowModeController = FullscreenController(
                ctx.preference,
                window.decorView,
                findViewById(android.R.id.content),
                window,
                navController,
                isMultiWindow,
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        windowModeController?.setFullscreen(false)
        coroutineScope.cancel()
        // The container is cleared when the activity is finishing or destroyed for any reason
        // other than a configuration change.
        if (isFinishing || !isChangingConfigurations) {
            DiContainer.clear()
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            // The return exits getCachedView without storing anything, so a missing id is looked
            // up again on the next call, while found views stay cached until clearViewCache.
            findViewById(id) ?: return null
        }
    }
}
