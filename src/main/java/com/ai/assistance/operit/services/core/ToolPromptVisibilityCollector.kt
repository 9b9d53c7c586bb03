/*
 * Stores each emitted tool prompt visibility map on the delegate, replacing rather than merging
 * the previous map.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.flow.FlowCollector

class ToolPromptVisibilityCollector(
    private val delegate: ApiConfigDelegate
) : FlowCollector<Map<String, Boolean>> {

    override suspend fun emit(value: Map<String, Boolean>) {
        delegate._toolPromptVisibility.value = value
    }
}
