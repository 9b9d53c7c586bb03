/*
 * Adapts a stream of chat entity lists into a stream of chat history lists.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatEntity
import com.ai.assistance.operit.data.model.ChatHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BranchesFlow(
    private val source: Flow<List<ChatEntity>>
) : Flow<List<ChatHistory>> {
    override suspend fun collect(collector: FlowCollector<List<ChatHistory>>) {
        // Each collect call collects the source anew and routes every emitted list through the
        // converter.
        source.collect(BranchesFlowCollector(collector))
    }
}
