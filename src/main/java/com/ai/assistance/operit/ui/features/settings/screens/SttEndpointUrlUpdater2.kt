/*
 * Callback object that writes each new text value into the endpoint URL state it holds.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class SttEndpointUrlUpdater2(private val sttEndpointUrlInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        sttEndpointUrlInput.value = it
    }
}
