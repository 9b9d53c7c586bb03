/*
 * A disposable-effect result whose dispose step does nothing.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.runtime.DisposableEffectResult

class InputTextFieldDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
