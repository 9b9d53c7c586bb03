/*
 * Runs the fullscreen view model's cleanup when Compose disposes the DisposableEffect that returns
 * this result.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.screen

import androidx.compose.runtime.DisposableEffectResult

import com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel.FloatingFullscreenModeViewModel

internal class FloatingFullscreenModeDisposable(
    private val viewModel: FloatingFullscreenModeViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cleanup()
    }
}
