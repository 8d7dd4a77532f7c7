/*
 * Exposes the given fullscreen preference's flow, read once at construction, as a property.
 */
package app.di.cardsexport

import app.core.base.fullscreen.FullscreenPreference
import kotlinx.coroutines.flow.Flow

class FullscreenPreferenceHolder(
    fullscreenPreference: FullscreenPreference,
) {
    val fullscreenPreference: Flow<FullscreenPreference> = fullscreenPreference.flow
}
