/*
 * Implements DisposableEffectResult with a dispose step that does nothing.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.DisposableEffectResult

private class DisposeResult : DisposableEffectResult {
    override fun dispose() {
    }
}
