/*
 * Models a two-valued notification state as the singleton objects Visible and Hidden of a sealed
 * class.
 */
package app.player.notification

sealed class NotificationState {
    object Visible: NotificationState()
    object Hidden: NotificationState()
}
