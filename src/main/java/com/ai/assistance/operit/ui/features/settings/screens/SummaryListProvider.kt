/*
 * On each call, captures the four summary settings fields into a list in this fixed order: summary
 * enabled, token threshold text, count-based enabled, message-count threshold text. Because the
 * list is typed List<Any>, readers must rely on that order.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class SummaryListProvider(
        private val enableSummaryDelegate: MutableState<Boolean>,
        private val summaryTokenThresholdInputDelegate: MutableState<String>,
        private val enableSummaryByMessageCountDelegate: MutableState<Boolean>,
        private val summaryMessageCountThresholdInputDelegate: MutableState<String>
) : () -> List<Any> {
    override fun invoke(): List<Any> =
            listOf(
                    enableSummaryDelegate.value,
                    summaryTokenThresholdInputDelegate.value,
                    enableSummaryByMessageCountDelegate.value,
                    summaryMessageCountThresholdInputDelegate.value
            )
}
