package com.ai.assistance.operit.ui.features.chat.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Passes on only a non-null chat id that differs from the previous one
class NewChatIdFilterCollector(
    private val collector: FlowCollector<String>,
    private val previousChatId: String?
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // previousChatId is fixed at construction, so later repeats of a new id all pass.
        if (value != null && value != previousChatId) {
            collector.emit(value)
        }
    }
}
