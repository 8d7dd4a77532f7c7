/*
 * Runs the player as a started service and mirrors player state into an ongoing notification.
 * onCreate makes a low-importance channel on Android 8 and later, builds the notification helper,
 * then waits for the player scope and collects its model flows and controller commands. Each model
 * flow writes one notification field and refreshes it, and the playing flow also moves the service
 * in and out of the foreground while holding a partial wake lock. Notification actions come back
 * through onStartCommand and are passed to the controller as visibility events.
 */
package com.sydarex.temly.presentation.screen.player.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.widget.Toast
import app.player.di.PlayerScope
import app.player.notification.NotificationState
import app.player.notification.PlayerNotification
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseService
import com.sydarex.temly.presentation.screen.player.service.PlayerServiceController.Command
import kotlinx.coroutines.launch

class PlayerService : BaseService() {

    companion object {
        const val NOTIFICATION_ID = 2900
        const val CODE = "8907"
        const val ACTION_PAUSE = "com.sydarex.temly.ACTION_PAUSE"
        const val ACTION_RESUME = "com.sydarex.temly.ACTION_RESUME"
    }

    init {
        // Set when the instance is constructed, before onCreate runs, and cleared only in
        // onDestroy.
        PlayerScope.isServiceRunning = true
    }

    /**
     * Lazy because applicationContext is not attached at construction time; one Toast instance is
     * reused for every failed audio-focus request.
     */
    private val cannotGetAudiofocusToast: Toast by lazy {
        Toast.makeText(
            applicationContext,
            R.string.error_message_cannot_get_audio_focus,
            Toast.LENGTH_SHORT
        )
    }

    /**
     * Assigned in onCreate before the coroutine that binds the model is launched, so every flow
     * callback sees it initialised.
     */
    private lateinit var notificationBuilder: PlayerNotification
    /**
     * Null until playback first starts; afterwards it holds the most recently created lock.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    private fun executeCommand(command: Command) {
        when (command) {
            Command.CannotGetAudioFocus -> cannotGetAudiofocusToast.show()
        }
    }

    private fun bindModel(model: PlayerServiceModel) = model.run {
        progress.collectFlow {
            notificationBuilder.deckName = it
            notificationBuilder.refresh()
        }
        cardText.collectFlow {
            notificationBuilder.contentText = it
            notificationBuilder.refresh()
        }
        playing.collectFlow {
            notificationBuilder.playing = it
            if (it) {
                // Keep the CPU awake while playback is running.
                val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                // Each true value creates and acquires a new lock without a timeout, so it stays
                // held until released in the false branch or in onDestroy.
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    javaClass.canonicalName
                )
                wakeLock!!.acquire()

                startForeground(NOTIFICATION_ID, notificationBuilder.build2())
            } else {
                notificationBuilder.refresh()

                // Passing false leaves the paused notification on screen while the service stops
                // being foreground.
                stopForeground(false)

                wakeLock?.let {
                    if (it.isHeld) {
                        it.release()
                    }
                }
            }
        }
        completed.collectFlow {
            notificationBuilder.oneMoreLap = it
            notificationBuilder.refresh()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Android 8 and later show the notification only in a channel made before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CODE, getString(R.string.player_notification_title), NotificationManager.IMPORTANCE_LOW)
            )
        }
        notificationBuilder = PlayerNotification(this)

        scope.launch {
            // If no scope is returned, nothing is bound and the service stays idle.
            val playerScope = PlayerScope.awaitScope() ?: return@launch
            bindModel(model = playerScope.serviceModel)
            playerScope.serviceController.commands.collectFlow(::executeCommand)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        PlayerScope.isServiceRunning = false

        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scope.launch {
            val playerScope = PlayerScope.awaitScope() ?: return@launch
            val serviceController = playerScope.serviceController

            // A null intent or any other action posts nothing.
            when (intent?.action) {
                ACTION_PAUSE -> {
                    serviceController.postEvent(event = NotificationState.Hidden)
                }

                ACTION_RESUME -> {
                    serviceController.postEvent(event = NotificationState.Visible)
                }
            }
        }
        // Asks the system to recreate the service after it is killed; such a restart may deliver a
        // null intent.
        return START_STICKY
    }

    /**
     * Returns null so clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
