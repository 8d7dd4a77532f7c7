/*
 * Picks the due tip shown longest ago, never-shown tips first, and stamps it with now.
 */
package soldatro.presets

import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import com.soywiz.klock.DateTime

fun pickTip(candidates: List<Tip>): Tip? {
	return candidates.filter { it.state.needToShow }
		.sortedBy { it.state.lastShowedAt }
		.firstOrNull()
		?.also {
			it.state.lastShowedAt = DateTime.now()
		}
}
