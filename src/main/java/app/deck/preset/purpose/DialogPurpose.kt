/*
 * Defines three serializable cases, two data-free objects and one carrying a preset id, that
 * kotlinx.serialization encodes under fixed names.
 */
package app.deck.preset.purpose

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded data stores these SerialName strings rather than the Kotlin class paths, so editing one
 * breaks decoding of previously encoded values.
 */
@Serializable
@SerialName("com.sydarex.temly.presentation.screen.soldatro.decksettings.preset.DialogPurpose")
sealed class DialogPurpose {

    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.soldatro.decksettings.preset.DialogPurpose.ToCreateNewSharedPreset")
    object CreateNewSharedPreset : DialogPurpose()

    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.soldatro.decksettings.preset.DialogPurpose.ToRenameSharedPreset")
    class RenameSharedPreset(val id: Long) : DialogPurpose()

    @Serializable
    @SerialName("com.sydarex.temly.presentation.screen.soldatro.decksettings.preset.DialogPurpose.ToMakeIndividualPresetAsShared")
    object MakeIndividualPresetAsShared : DialogPurpose()
}
