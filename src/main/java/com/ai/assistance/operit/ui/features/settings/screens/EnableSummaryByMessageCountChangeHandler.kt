/*
 * Writes each received Boolean into the by-message-count summary flag, serving as a (Boolean) ->
 * Unit callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class EnableSummaryByMessageCountChangeHandler(private val enableSummaryByMessageCount: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        enableSummaryByMessageCount.value = value
    }
}
