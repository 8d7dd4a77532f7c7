/*
 * Supplies a two-page ViewPager2 with deck settings and deck content fragments, calling a register
 * function with a lambda before constructing each page's fragment.
 */
package app.soldatro.tabs

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.deck.editor.SoldaTroScope
import soldatro.presets.ScopeRegistry
import app.deck.preset.purpose.PresetDialogState
import com.sydarex.temly.presentation.screen.soldatro.deckcontent.DeckContentFragment
import com.sydarex.temly.presentation.screen.soldatro.decksettings.DeckSettingsFragment

class DeckPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    /**
     * Position 0 gives the settings page; any other position, which with a count of two can only
     * be 1, gives the content page.
     */
    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            ScopeRegistry.register {
                ScopeRegistry.create(PresetDialogState())
            }

            DeckSettingsFragment()
        } else {
            SoldaTroScope.register {
                SoldaTroScope()
            }

            DeckContentFragment()
        }
    }
}
