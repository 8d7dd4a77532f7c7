/*
 * Mirrors each boolean from the flow onto a switch's checked state and an icon's activated state,
 * so both show the same value. Values that arrive after the collecting scope stops being active
 * are ignored.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import android.widget.ImageView
import com.sydarex.temly.R
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class ZennoNoCollector(
    private val scope: CoroutineScope,
    private val view: View
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            // Setting isChecked can fire the switch's change listener if one is attached.
            view.findViewById<SwitchMaterial>(R.id.zennoNoSwitch).isChecked = value
            view.findViewById<ImageView>(R.id.zennoNoIcon).isActivated = value
        }
    }
}
