package com.sydarex.temly.presentation.screen.belterex

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * What the CSV format editor was opened for, and whether its tip is shown.
 */
class BelteRexScreenState(
    purpose: Purpose,
    isTipVisible: Boolean
) : FlowMaker<BelteRexScreenState>() {
    val purpose by initially(purpose)
    var isTipVisible by initially(isTipVisible)

    enum class Purpose {
        CreateFormat,
        EditFormat
    }
}
