/*
 * Callback object that stores each new text value into the API key state it holds.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class SttApiKeyUpdater(private val sttApiKeyInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        sttApiKeyInput.value = it
    }
}
