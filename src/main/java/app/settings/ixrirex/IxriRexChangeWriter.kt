package app.settings.ixrirex

import app.AppDatabase
import app.deck.ixrirex.IxriRex
import app.diff.ChangeEvents.Change
import app.pronunciation.sync.EventHandler
import com.sydarex.temly.presentation.screen.ixrirex.CardTextAlignment

/**
 * Persists appearance edits as strings under fixed keys that IxriRexLoader reads back, so
 * keys and string formats must stay in step with it.
 */
class IxriRexChangeWriter(database: AppDatabase) : EventHandler {
    private val store = database.valueQueries()

    // Each appearance property is stored under its own key (24..29)
    override fun handle(change: Change) {
        // Other change kinds and unlisted properties are ignored; a value of the wrong type throws
        // ClassCastException at its cast.
        if (change is Change.ValueChange<*>){
            when(change.property){
                IxriRex::questionTextAlignment -> store.insert(
                    24L, (change.value as CardTextAlignment).name
                )

                IxriRex::questionTextSize -> store.insert(
                    25L, (change.value as Int).toString()
                )

                IxriRex::answerTextAlignment -> store.insert(
                    26L, (change.value as CardTextAlignment).name
                )

                IxriRex::answerTextSize -> store.insert(
                    27L, (change.value as Int).toString()
                )

                IxriRex::textOpacityInLightTheme -> store.insert(
                    28L, (change.value as Float).toString()
                )

                IxriRex::textOpacityInDarkTheme -> store.insert(
                    29L, (change.value as Float).toString()
                )
            }
        }
    }
}
