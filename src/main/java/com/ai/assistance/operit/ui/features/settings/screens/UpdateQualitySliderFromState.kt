/*
 * Copies the stored integer screenshot quality into the slider's float state, e.g. 85 becomes
 * 85.0f, so the slider shows the saved value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun updateQualitySliderFromState(
    screenshotQualityState: State<Int>,
    qualitySliderValueState: MutableState<Float>
) {
    qualitySliderValueState.value = screenshotQualityState.value.toFloat()
}
