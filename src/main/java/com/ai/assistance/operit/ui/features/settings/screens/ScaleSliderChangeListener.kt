/*
 * Copies each dragged slider value into shared state as is; ApplyScaleSettingClick rounds and
 * clamps it when saving.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/** Slider 拖动：更新缩放值 */
internal class ScaleSliderChangeListener(
        private val scaleSliderValue: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        scaleSliderValue.value = value
    }
}
