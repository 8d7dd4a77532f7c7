/*
 * Events for the file import view model: an incoming intent, back or cancel.
 */
package app.home.fileimport

import android.content.Intent

sealed class FileImportEvent {
    class IntentReceivedEvent(val intent: Intent) : FileImportEvent()
    object BackEvent : FileImportEvent()
    object CancelEvent : FileImportEvent()
}
