/*
 * The three button clicks that the backup screen can report.
 */
package app.backup.screen

sealed class BackupEvent{
    object HelpClicked: BackupEvent()
    object ImportClicked: BackupEvent()
    object ExportClicked: BackupEvent()
}
