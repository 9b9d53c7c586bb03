/*
 * Disposal result that sets the shared isHandlingTouch flag back to false when its
 * DisposableEffect leaves composition or restarts.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class CanvasMonospaceTouchDisposable(
    private val isHandlingTouch: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        isHandlingTouch.value = false
    }
}
