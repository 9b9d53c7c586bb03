package com.ai.assistance.operit.terminal.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Result for a DisposableEffect whose cleanup does nothing.
 */
internal class TerminalHomeOnDispose : DisposableEffectResult {
    // Nothing to release when the effect leaves the composition
    override fun dispose() {
    }
}
