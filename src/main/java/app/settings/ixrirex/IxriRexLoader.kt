/*
 * Reads the six appearance values that IxriRexChangeWriter stores as strings under keys 24 to 29,
 * fetching them in one query into a key-to-value map. Each value is parsed back from its string
 * form. A missing key falls back to a default, so an empty store yields a fully default IxriRex.
 */
package app.settings.ixrirex

import app.AppDatabase
import app.core.base.StateProvider
import app.deck.ixrirex.IxriRex
import com.sydarex.temly.presentation.screen.ixrirex.CardTextAlignment

class IxriRexLoader(private val database: AppDatabase) : StateProvider<IxriRex> {
    override fun getState(): IxriRex {
        // Keys 24..29 hold the stored appearance values
        val keys = database
            .valueQueries()
            .getByIds(
                listOf(
                    24L,
                    25L,
                    26L,
                    27L,
                    28L,
                    29L
                )
            )
            .executeAsList()
            .associate { it.key to it.value }

        // Matched by enum name, the form the writer stores. A name that matches no constant also
        // gives the default.
        val questionTextAlignment =
            keys[24L]?.let { k ->
                CardTextAlignment.values().find { it.name == k }
            } ?: IxriRex.defaultQuestionTextAlignment

        // toInt throws on a non-numeric string rather than falling back to 19.
        val questionTextSize = keys[25L]?.toInt() ?: 19

        val answerTextAlignment =
            keys[26L]?.let { k ->
                CardTextAlignment.values().find { it.name == k }
            } ?: IxriRex.defaultAnswerTextAlignment

        val answerTextSize = keys[27L]?.toInt() ?: 17

        val textOpacityInLightTheme = keys[28L]?.toFloat() ?: 0.6f

        val textOpacityInDarkTheme = keys[29L]?.toFloat() ?: 0.67f




        return IxriRex(
            questionTextAlignment,
            questionTextSize,
            answerTextAlignment,
            answerTextSize,
            textOpacityInLightTheme,
            textOpacityInDarkTheme
        )
    }
}
