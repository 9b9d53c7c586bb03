/*
 * Callback that only sets the message-limit warning flag to false and leaves every other state
 * untouched.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PersonaCardGenerationScreenLambda11A(
    private val showMessageLimitWarningState: MutableState<Boolean>
) : () -> Unit {
    /**
     * The write goes through the delegate into the shared MutableState, so its readers recompose.
     */
    override fun invoke() { var showMessageLimitWarning: Boolean by showMessageLimitWarningState
            showMessageLimitWarning = false
        }
}
