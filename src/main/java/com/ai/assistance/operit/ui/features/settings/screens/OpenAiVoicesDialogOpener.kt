/*
 * Opens the voices dialog when invoked as a no-argument callback, by setting the shared
 * dialog-visibility state to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class OpenAiVoicesDialogOpener(
    private val openAiShowVoicesDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        openAiShowVoicesDialog.value = true
    }
}
