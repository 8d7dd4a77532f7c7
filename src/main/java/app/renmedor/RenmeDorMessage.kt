/*
 * Closed set of RenmeDor messages: thirteen stateless singletons plus Error, the only case
 * carrying data, a text string.
 */
package app.renmedor

sealed class RenmeDorMessage {

    object Loading : RenmeDorMessage()
    object Opened : RenmeDorMessage()
    object Started : RenmeDorMessage()

    object Shown : RenmeDorMessage()
    object Hidden : RenmeDorMessage()
    object Saved : RenmeDorMessage()
    object Cancelled : RenmeDorMessage()

    object Reset : RenmeDorMessage()
    object Idle : RenmeDorMessage()
    object Updated : RenmeDorMessage()
    object Finished : RenmeDorMessage()
    object Failed : RenmeDorMessage()
    object Closed : RenmeDorMessage()

    class Error(val text: String) : RenmeDorMessage()
}
