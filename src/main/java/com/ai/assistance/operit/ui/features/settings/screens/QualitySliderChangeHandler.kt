/*
 * Copies each new slider value into the shared float state as-is, without rounding or clamping.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class QualitySliderChangeHandler(
    private val qualitySliderValueState: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(newValue: Float) {
        qualitySliderValueState.value = newValue
    }
}
