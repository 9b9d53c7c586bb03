/*
 * Turns a float value into an integer level from 1 to 3 and passes that level to the stored
 * callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

internal class ThinkingQualityLevelSlider(
    private val onThinkingQualityLevelChange: (Int) -> Unit,
) : Function1<Float, Unit> {
    override fun invoke(newValue: Float) {
                        // The value is truncated rather than rounded, then clamped: 2.9 gives 2,
                        // 0.5 becomes 0 and then 1, and 4.0 gives 3.
                        onThinkingQualityLevelChange(newValue.toInt().coerceIn(1, 3))
    }
}
