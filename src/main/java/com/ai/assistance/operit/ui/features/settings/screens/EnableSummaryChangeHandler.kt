/*
 * Writes each received Boolean straight into the enable-summary state, usable as a (Boolean) ->
 * Unit callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class EnableSummaryChangeHandler(private val enableSummary: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        enableSummary.value = value
    }
}
