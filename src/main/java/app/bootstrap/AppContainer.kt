/*
 * Builds the application's single dependency container once at startup and exposes it through the
 * companion. Initialization registers two activity lifecycle callbacks on the calling thread. It
 * then constructs the container inside a coroutine on the business-logic dispatcher, so the
 * database reads below run off the calling thread. Inside the class, property initializers and
 * init blocks run top to bottom: the component and database come first, then each loader reads its
 * state.
 */
package app.bootstrap

import app.cards.state.GlobalStateLoader
import app.core.base.ActivityLifecycleTracker
import app.core.base.BusinessLogicDispatchers
import app.core.base.HelpNavigator
import app.core.base.StartupTask
import app.db.AppGraphBuilder
import app.deck.list.DeckListUtils
import app.language.LanguageSettingsLoader
import app.pronunciation.sync.DatabaseEventWriter
import app.settings.ixrirex.IxriRexLoader
import app.settings.cardimport.SettingsProvider
import app.settings.exercise.RenmeDorProvider
import app.sync.keygestures.KeyGestureMapLoader
import app.sync.tips.TipStateSyncer
import com.sydarex.temly.presentation.common.App
import com.sydarex.temly.presentation.common.AudioFocusManager
import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class AppContainer(
    app: App,
    navigator: HelpNavigator,
    activityLifecycleCallbacksInterceptor: ActivityLifecycleTracker,
) {
    companion object {
        @Volatile
        private lateinit var instance: AppContainer

        /**
         * Reading instance before the launched coroutine assigns it throws, because a lateinit
         * property has no default value; get() behaves the same way.
         */
        fun getInstance(): AppContainer = instance

        fun get(): AppContainer = instance

        fun initialize(app: App) {
            val lifecycleInterceptor = ActivityLifecycleTracker()
            app.registerActivityLifecycleCallbacks(lifecycleInterceptor)
            val navigator = HelpNavigator()
            app.registerActivityLifecycleCallbacks(navigator)

            // The constructor runs here rather than on the caller's thread, so initialize returns
            // before the container exists.
            GlobalScope.launch(BusinessLogicDispatchers.dispatcher) {
                instance = AppContainer(
                    app = app,
                    navigator = navigator,
                    activityLifecycleCallbacksInterceptor = lifecycleInterceptor,
                )
            }
        }
    }

    val app = app

    val navigator = navigator

    val component = AppGraphBuilder.createComponent(app)

    /**
     * Every loader below reads from this database.
     */
    val database = AppGraphBuilder.createDatabase(component)

    val globalState = GlobalStateLoader(database).load()

    val zennoNoPreference = KeyGestureMapLoader(database).getState()

    val cardDefaults = SettingsProvider(database).getState()

    /**
     * Because it sits between initializers, this block runs after cardDefaults is loaded and
     * before json and speaker are created.
     */
    init {
        // The loaded state is not kept.
        TipStateSyncer(database).syncTips()
    }

    val json = Json

    val bootstrapper: StartupTask = DatabaseEventWriter(database, json)

    val audioFocusManager = AudioFocusManager(app)

    val speaker = SpeakerImpl(
        app,
        activityLifecycleCallbacksInterceptor.events,
        audioFocusManager,
        storage = LanguageSettingsLoader(database).getState()
    )

    val cardAppearance = IxriRexLoader(database).getState()

    val renmeDor = RenmeDorProvider(database, json).getState()

    /**
     * This block is declared last, so globalState and bootstrapper are already assigned when it
     * runs.
     */
    init {
        DeckListUtils.setUp(globalState)

        bootstrapper.execute()
    }
}
