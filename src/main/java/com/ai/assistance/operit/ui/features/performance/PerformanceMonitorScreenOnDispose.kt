/*
 * Effect cleanup that calls PerformanceMonitorManager.stop() when the effect is disposed, such as
 * when its composable leaves composition.
 */
package com.ai.assistance.operit.ui.features.performance

import androidx.compose.runtime.DisposableEffectResult

import com.ai.assistance.operit.core.performance.PerformanceMonitorManager

class PerformanceMonitorScreenOnDispose : DisposableEffectResult {
    override fun dispose() {
        PerformanceMonitorManager.stop()
    }
}
