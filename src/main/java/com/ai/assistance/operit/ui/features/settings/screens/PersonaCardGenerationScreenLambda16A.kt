/*
 * Callback that only sets the clear-history confirmation flag to false and leaves the messages and
 * stored history unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PersonaCardGenerationScreenLambda16A(
    private val showClearHistoryConfirmState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { var showClearHistoryConfirm: Boolean by showClearHistoryConfirmState
            showClearHistoryConfirm = false
        }
}
