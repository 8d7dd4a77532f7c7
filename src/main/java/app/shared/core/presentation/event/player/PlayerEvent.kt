package app.shared.core.presentation.event.player

/**
 * What the example player is asked to do; Seek carries the card position.
 */
sealed class PlayerEvent {
    object Play : PlayerEvent()
    object Pause : PlayerEvent()
    class Seek(val position: Int) : PlayerEvent()
    object Rewind : PlayerEvent()
    object FastForward : PlayerEvent()
    object Interrupt : PlayerEvent()
    object Resume : PlayerEvent()
    object Suspend : PlayerEvent()
}
