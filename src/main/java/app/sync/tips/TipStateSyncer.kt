/*
 * Loads stored tip states, maps each row to a TipPromptFlow, and copies needToShow and
 * lastShowedAt onto the Tip whose state has the same owner id.
 */
package app.sync.tips

import app.db.AppDatabase
import soldatro.presets.TipPromptFlow
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class TipStateSyncer(private val database: AppDatabase) {

    fun syncTips() {
        val owners = database.tipStateQueries
                .getMapped(mapper = ::TipPromptFlow)
                .executeAsList()

        // Copy each stored state onto the tip with the same owner id
        owners.forEach { state ->
            val tip = Tip.values().firstOrNull { it.state.ownerId == state.ownerId }
            // Rows whose owner id matches no Tip are skipped, and among rows that share an owner
            // id, later rows overwrite earlier ones.
            tip?.state?.let {
                it.needToShow = state.needToShow
                it.lastShowedAt = state.lastShowedAt
            }
        }
    }
}
