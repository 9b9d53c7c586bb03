/*
 * Sets the shared fullscreen-preview flag to false when called as a no-argument function.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.MutableState

class EnhancedCodeBlockCloseAction(private val showFullscreenPreview: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showFullscreenPreview.value = false
    }
}
