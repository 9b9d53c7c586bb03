/*
 * Stores the message-count threshold text unparsed and sets summaryError to null, so a stale
 * validation message vanishes on the next keystroke.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class SummaryMessageCountThresholdChangeHandler(private val summaryMessageCountThresholdInput: MutableState<String>, private val summaryError: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) {
        summaryMessageCountThresholdInput.value = it
        summaryError.value = null
    }
}
