/*
 * Callback object that writes each new text value into the model name state it holds.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class SttModelNameUpdater(private val sttModelNameInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        sttModelNameInput.value = it
    }
}
