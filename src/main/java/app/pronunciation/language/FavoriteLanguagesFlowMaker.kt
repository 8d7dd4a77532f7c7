/*
 * Keeps a set of favorite locales in a property delegated to the base class.
 */
package app.pronunciation.language

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import java.util.Locale

class FavoriteLanguagesFlowMaker(favoriteLanguages: Set<Locale>) : FlowMakerWithRegistry<FavoriteLanguagesFlowMaker>() {

    var favoriteLanguages by flowOf(favoriteLanguages)

    /**
     * Seeds the copy with the current set.
     */
    override fun copy() = FavoriteLanguagesFlowMaker(favoriteLanguages)
}
