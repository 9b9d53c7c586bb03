/*
 * Saves the screenshot quality chosen on a slider: the float slider value is rounded and clamped
 * on the calling thread, then a coroutine stores it and raises the success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSaveScreenshotQualitySettings(
    private val scope: CoroutineScope,
    private val qualitySliderValueState: MutableState<Float>,
    private val displayPreferencesManager: DisplayPreferencesManager,
    private val showSaveSuccessMessageState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Read before launch, so the click-time value is saved; rounding precedes clamping, e.g.
        // 49.6 becomes 50, 100.4 becomes 100, 30.0 becomes 50.
        val normalizedQuality = qualitySliderValueState.value
            .roundToInt()
            .coerceIn(50, 100)
        scope.launch {
            displayPreferencesManager.saveDisplaySettings(
                screenshotQuality = normalizedQuality
            )
            showSaveSuccessMessageState.value = true
        }
    }
}
