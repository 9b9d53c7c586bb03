/*
 * Sets the copied-toast flag, suspends for 1500 ms, then clears it. If the coroutine is cancelled
 * during the delay, the flag stays true.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class EnhancedCodeBlockCopyFeedback(private val showCopiedToast: MutableState<Boolean>) {
    suspend operator fun invoke() {
                    showCopiedToast.value = true
                    delay(1500)
                    showCopiedToast.value = false
    }
}
