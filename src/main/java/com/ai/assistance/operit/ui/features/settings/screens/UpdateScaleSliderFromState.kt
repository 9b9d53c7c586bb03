/*
 * Copies the stored integer scale percent into the slider's float state, e.g. 75 becomes 75.0f, so
 * the slider shows the saved value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun updateScaleSliderFromState(
    screenshotScalePercentState: State<Int>,
    scaleSliderValueState: MutableState<Float>
) {
    scaleSliderValueState.value = screenshotScalePercentState.value.toFloat()
}
