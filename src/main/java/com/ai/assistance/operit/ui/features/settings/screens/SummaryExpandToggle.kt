/*
 * Flips summaryExpanded on each invoke, so calling it twice restores the starting value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class SummaryExpandToggle(private val summaryExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        summaryExpanded.value = !summaryExpanded.value
    }
}
