/*
 * Callback that sets the message-limit warning flag to false and the clear-history confirmation
 * flag to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PersonaCardGenerationScreenLambda10A(
    private val showMessageLimitWarningState: MutableState<Boolean>,
    private val showClearHistoryConfirmState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Both writes go through the property delegates, so composables reading either state
     * recompose.
     */
    override fun invoke() { var showMessageLimitWarning: Boolean by showMessageLimitWarningState
            showMessageLimitWarning = false
            var showClearHistoryConfirm: Boolean by showClearHistoryConfirmState
            showClearHistoryConfirm = true
        }
}
