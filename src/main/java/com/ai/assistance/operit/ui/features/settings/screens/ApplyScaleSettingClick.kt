/*
 * Saves the slider's scale on click: the float becomes a whole percent, then a coroutine launched
 * in the given scope persists it and raises the shared success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 点击：保存缩放设置（限制在 50–100）并显示成功反馈 */
internal class ApplyScaleSettingClick(
        private val scope: CoroutineScope,
        private val scaleSliderValue: MutableState<Float>,
        private val displayPreferencesManager: DisplayPreferencesManager,
        private val showSaveSuccessMessage: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Rounds before clamping: 49.4 becomes 49, then 50; 130.7 becomes 131, then 100.
        val percent = scaleSliderValue.value.roundToInt().coerceIn(50, 100)
        scope.launch {
            // 只传入第 12 个参数，其余使用默认值
            displayPreferencesManager.saveDisplaySettings(screenshotScalePercent = percent)
            // Set only after the save call returns.
            showSaveSuccessMessage.value = true
        }
    }
}
