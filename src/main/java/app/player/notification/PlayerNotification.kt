/*
 * Builds the player's notification from four mutable fields: the play state, a flag that relabels
 * the resume button, the body text and an optional deck name. Callers set those fields and then
 * call refresh. On API 23 and later, refresh reposts under the fixed id only if a notification
 * with that id is still active. On older APIs it always reposts. build2 builds a fresh
 * notification from the current fields each time, with one pause or resume action aimed at
 * PlayerService and a tap intent that opens MainActivity.
 */
package app.player.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import com.sydarex.temly.presentation.screen.player.service.PlayerService

class PlayerNotification (private val context: Context) {
    /**
     * Picks the single action: true adds the pause action and false adds the resume action.
     */
    var playing = true
    /**
     * Only changes the resume action's label, so it has no effect while playing is true.
     */
    var oneMoreLap = false

    var contentText: CharSequence? = null
    var deckName : String? = null

    companion object {
        /**
         * A fixed id makes each post replace the earlier notification, and refresh searches active
         * notifications for this id.
         */
        private const val ID_NOTIFICATION = 2900
        private fun show(notificationManager: NotificationManager, playerNotification: PlayerNotification) = notificationManager.notify(ID_NOTIFICATION, playerNotification.build2())
    }

    /**
     * Example: with deckName "French", the title becomes the base string plus " (French)"; with a
     * null deckName, the base string is used as it is.
     */
    private fun buildTitle(): String =
        context.getString(R.string.player_notification_title).let { if (deckName != null) it + " (" + deckName + ")" else it }

    /**
     * API 31 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT updates a matching
     * PendingIntent, since every call site uses request code 0.
     */
    private fun pendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= 31)
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else PendingIntent.FLAG_UPDATE_CURRENT
    }

    private fun createPauseAction(): NotificationCompat.Action =
        NotificationCompat.Action.Builder(
            R.drawable.ic_pause_28,
            context.getString(R.string.pause_in_notification),
            PendingIntent.getService(
                context,
                0,
                Intent(context, PlayerService::class.java).setAction("com.sydarex.temly.ACTION_PAUSE"),
                pendingIntentFlags()
            )
        ).build()

    private fun createResumeAction(): NotificationCompat.Action =
        NotificationCompat.Action.Builder(
            R.drawable.ic_play_28,
            context.getString(if (oneMoreLap) R.string.play_one_more_lap_in_notification else R.string.resume_in_notification),
            PendingIntent.getService(
                context,
                0,
                Intent(context, PlayerService::class.java).setAction("com.sydarex.temly.ACTION_RESUME"),
                pendingIntentFlags()
            )
        ).build()

    /**
     * Nothing is cached; every call reads the fields as they are now, on channel "8907".
     */
    fun build2(): Notification =
        with(NotificationCompat.Builder(context, "8907")) {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle(buildTitle())
            setContentText(contentText)
            // Private visibility hides the contents on a secure lock screen.
            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            setContentIntent(createContentIntent())
            // Only one action is shown at a time, so toggling playing swaps pause for resume on
            // the next refresh.
            addAction(if (playing) createPauseAction() else createResumeAction())

            build()
        }

    private fun createContentIntent(): PendingIntent {
        val openUI = Intent(context, MainActivity::class.java)
        openUI.action = Intent.ACTION_MAIN
        openUI.addCategory(Intent.CATEGORY_LAUNCHER)
        return PendingIntent.getActivity(context, 0, openUI, pendingIntentFlags())
    }

    fun refresh() {
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Only re-post when the notification is still shown; older APIs cannot query it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This lists only this app's posted notifications, and the loop below looks for the
            // one with this id.
            val notifications = notificationManager.activeNotifications
            var notificationFound = false

            for (notification in notifications) {
                if (notification.id == ID_NOTIFICATION) {
                    notificationFound = true
                    break
                }
            }

            // If the notification was dismissed, nothing is posted, so on these APIs refresh does
            // not bring it back.
            if (notificationFound) {
                show(notificationManager, this)
            }
        } else show(notificationManager, this)
    }
}
