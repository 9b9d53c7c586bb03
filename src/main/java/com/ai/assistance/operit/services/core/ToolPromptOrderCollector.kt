/*
 * Stores each emitted tool prompt order list on the delegate, replacing the previous list as a
 * whole.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.flow.FlowCollector

class ToolPromptOrderCollector(
    private val delegate: ApiConfigDelegate
) : FlowCollector<List<String>> {

    override suspend fun emit(value: List<String>) {
        delegate._toolPromptOrder.value = value
    }
}
