/*
 * Serializable player screen state with one mutable flag, false by default, that records whether
 * the deck settings were edited.
 */
package app.player.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit SerialName fixes the serialized type name, so it does not follow this class's
 * package.
 */
@Serializable
@SerialName("com.sydarex.temly.presentation.screen.player.view.PlayerScreenState")
data class PlayerScreenState(var wereDeckSettingsEdited: Boolean = false)
