package app.presentation.pronunciationplan

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationEventType
import kotlinx.serialization.Serializable

/**
 * The pronunciation event dialog: what it was opened for, the chosen event type and the typed
 * delay in seconds.
 */
class PronunciationDialogState : FlowMaker<PronunciationDialogState>() {
    var dialogPurpose: DialogPurpose? by initially(null)
    var selectedRadioButton: PronunciationEventType? by initially(null)
    var delayInput: String by initially("")
}

@Serializable
sealed class DialogPurpose {
    @Serializable
    object ToAddNewPronunciationEvent : DialogPurpose()

    @Serializable
    class ToChangePronunciationEvent(val position: Int) : DialogPurpose()
}
