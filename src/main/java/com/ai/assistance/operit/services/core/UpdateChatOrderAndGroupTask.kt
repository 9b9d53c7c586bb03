/*
 * Applies a reordered chat history list in memory at once, then writes it to the history manager
 * after a 350 ms delay. Each history's displayOrder becomes its list index, and only the item
 * whose id matches movedItem takes a non-null targetGroup.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun updateChatOrderAndGroupTask(
    reorderedHistories: List<ChatHistory>,
    delegate: ChatHistoryDelegate,
    movedItem: ChatHistory,
    targetGroup: String?
) {
    try {
        // For example, three histories get orders 0, 1 and 2, and a null targetGroup leaves every
        // group as it was.
        val updated = reorderedHistories.mapIndexed { index, h ->
            h.copy(
                group = if (h.id == movedItem.id && targetGroup != null) targetGroup else h.group,
                displayOrder = index.toLong()
            )
        }

        delegate._chatHistories.value = updated

        // Debounce persisting: a newer reorder cancels the pending write
        delegate.pendingPersistChatOrderJob?.cancel()
        delegate.pendingPersistChatOrderJob = delegate.coroutineScope.launch {
            delay(350)
            delegate.chatHistoryManager.updateChatOrderAndGroup(updated)
        }
    } catch (e: Exception) {
        AppLogger.e("ChatHistoryDelegate", "Failed to update chat order and group", e)
    }
}
