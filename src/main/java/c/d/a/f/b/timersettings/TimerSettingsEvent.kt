/*
 * The closed set of inputs the timer settings presenter dispatches on. Only TimeChanged carries
 * data, the raw text typed for the time.
 */
package c.d.a.f.b.timersettings

sealed class TimerSettingsEvent {
    object HelpClicked : TimerSettingsEvent()
    object TimerToggled : TimerSettingsEvent()
    object TipDismissed : TimerSettingsEvent()
    class TimeChanged(val text: String) : TimerSettingsEvent()

    object SaveClicked : TimerSettingsEvent()
    object CancelClicked : TimerSettingsEvent()
    object DoneClicked : TimerSettingsEvent()
    object BackPressed : TimerSettingsEvent()
}
