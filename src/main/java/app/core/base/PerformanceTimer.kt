package app.core.base

object PerformanceTimer {

    const val DEFAULT_NAME = "<NO_NAME>"

    private val timers: MutableMap<String, Long> = HashMap()

    fun formatElapsed(elapsedTime: Long): String {

        // elapsedTime is in nanoseconds; e.g. 2_500_000 ns gives 2.5 ms.
        val elapsedTimeInMs = elapsedTime.toDouble().div(1_000_000)

        fun getPrecision(): Int {

            // Smaller values get more decimals; e.g. 2.5 ms gives precision 1, 0.05 ms gives 3
            // ("0.050 ms").
            return when {
                elapsedTimeInMs > 10.0      -> 0
                elapsedTimeInMs > 1.0       -> 1
                elapsedTimeInMs > 0.1       -> 2
                elapsedTimeInMs > 0.01      -> 3
                elapsedTimeInMs > 0.001     -> 4
                elapsedTimeInMs > 0.0001    -> 5
                else                        -> 6
            }
        }

        val precision = getPrecision()

        // Uses the default locale, so the decimal separator may be a comma.
        return "%.${precision}f ms".format(elapsedTimeInMs)
    }

    /**
     * Measure elapsed time of the [block] execution.
     */
    fun <R> measureTime(name: String = DEFAULT_NAME, block: () -> R): R {

        val startTime = System.nanoTime()

        val result = block()

        val elapsedTime = System.nanoTime() - startTime

        val message = "elapsedTime ($name) = ${formatElapsed(elapsedTime)}"

        return result
    }

    /**
     * Start named timer. It is stopped by [stopTimer].
     */
    fun startTimer(name: String = DEFAULT_NAME) {

        // Starting a name that is already running overwrites its start time.
        timers[name] = System.nanoTime()
    }

    /**
     * Stop timer and build the elapsed time message.
     * Do nothing if the timer with the specified name was not started.
     */
    fun stopTimer(name: String = DEFAULT_NAME) {

        val now = System.nanoTime()

        // remove pairs each start with at most one stop.
        val startTime = timers.remove(name)
        if (startTime != null) {

            val elapsedTime = now - startTime

            val message = "elapsedTime ($name) = ${formatElapsed(elapsedTime)}"
        }
    }

}
