/*
 * Describes which tabs the screen shows: all of them, opening on a given tab, or only the deck
 * settings.
 */
package app.soldatro.tabs

import com.sydarex.temly.presentation.screen.soldatro.SoldaTroScreenTab
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.sydarex.temly.presentation.screen.soldatro.SoldaTroTabs")
sealed class SoldaTroTabs {
    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.soldatro.SoldaTroTabs.All")
    data class All(val initialTab: SoldaTroScreenTab) : SoldaTroTabs()

    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.soldatro.SoldaTroTabs.OnlyDeckSettings")
    object OnlyDeckSettings : SoldaTroTabs()
}
