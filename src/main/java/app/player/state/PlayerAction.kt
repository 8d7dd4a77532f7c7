/*
 * Lists the commands the player can receive. Most are parameterless singletons; Seek carries a
 * position and Rate carries a grade.
 */
package app.player.state

sealed class PlayerAction {
    object Start : PlayerAction()
    object Restart : PlayerAction()
    object Pause : PlayerAction()
    object Resume : PlayerAction()
    object Stop : PlayerAction()
    object Close : PlayerAction()
    object Dismiss : PlayerAction()
    object Unlock : PlayerAction()
    object Lock : PlayerAction()
    object Mute : PlayerAction()
    object Unmute : PlayerAction()
    object Skip : PlayerAction()
    object Open : PlayerAction()
    object Share : PlayerAction()
    object Cancel : PlayerAction()
    class Seek(val position: Int): PlayerAction()
    class Rate(val grade: Int): PlayerAction()
}
