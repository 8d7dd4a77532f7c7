/*
 * Turns each Android activity lifecycle callback into a matching ActivityEvent and dispatches it
 * through one private event hub, whose flow is exposed as events. Callbacks arrive only after the
 * tracker is registered with an Application. Each callback builds a new event that carries the
 * activity, and for create and save-state also carries the Bundle.
 */
package app.core.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.diff.EventHub
import kotlinx.coroutines.flow.Flow

/**
 * Dispatches activity lifecycle events to [events].
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    private val eventHub = EventHub<ActivityEvent>()

    /**
     * The getter calls asFlow on every read rather than keeping one flow, so what each collector
     * receives depends on EventHub.
     */
    val events: Flow<ActivityEvent>
        get() = eventHub.asFlow()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        eventHub.dispatch(ActivityEvent.ActivityCreated(activity, savedInstanceState))
    }

    override fun onActivityDestroyed(activity: Activity) {
        eventHub.dispatch(ActivityEvent.ActivityDestroyed(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        eventHub.dispatch(ActivityEvent.ActivityPaused(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        eventHub.dispatch(ActivityEvent.ActivityResumed(activity))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        eventHub.dispatch(ActivityEvent.ActivitySaveInstanceState(activity, outState))
    }

    override fun onActivityStarted(activity: Activity) {
        eventHub.dispatch(ActivityEvent.ActivityStarted(activity))
    }

    override fun onActivityStopped(activity: Activity) {
        eventHub.dispatch(ActivityEvent.ActivityStopped(activity))
    }

    /**
     * The class is sealed, so a when over ActivityEvent can cover all seven cases without an else
     * branch.
     */
    sealed class ActivityEvent {
        /**
         * savedInstanceState is null when the activity starts fresh rather than being recreated
         * from saved state.
         */
        class ActivityCreated(val activity: Activity, val savedInstanceState: Bundle?) : ActivityEvent()
        class ActivityStarted(val activity: Activity) : ActivityEvent()
        class ActivityResumed(val activity: Activity) : ActivityEvent()
        class ActivityPaused(val activity: Activity) : ActivityEvent()
        class ActivitySaveInstanceState(val activity: Activity, val outState: Bundle) : ActivityEvent()
        class ActivityStopped(val activity: Activity) : ActivityEvent()
        class ActivityDestroyed(val activity: Activity) : ActivityEvent()
    }

}
