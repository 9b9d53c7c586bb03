/*
 * Stores the raw token-threshold text without parsing and sets summaryError to null, so any shown
 * error disappears once this field changes.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class SummaryTokenThresholdChangeHandler(private val summaryTokenThresholdInput: MutableState<String>, private val summaryError: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) {
        summaryTokenThresholdInput.value = it
        summaryError.value = null
    }
}
