/*
 * Supplies two ViewPager2 pages for one import, both built for the same importId. Position 0 shows
 * the imported cards, and any other position gets the source-text editor, so the count of 2 keeps
 * the editor to one page.
 */
package app.selrivan.state

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.cards.ImportedCardsFragment
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext.ImportedTextEditorFragment

class ImportPagerAdapter(
    private val importId: Long,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> ImportedCardsFragment.newInstance(importId)
            else -> ImportedTextEditorFragment.newInstance(importId)
        }
    }
}
