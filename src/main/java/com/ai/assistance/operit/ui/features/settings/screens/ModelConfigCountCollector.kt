/*
 * Mirrors the size of each emitted list of strings into a Compose state, so the UI shows the
 * latest count.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ModelConfigCountCollector(
    private val totalModelConfigCount: MutableState<Int>
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        totalModelConfigCount.value = value.size
    }
}
