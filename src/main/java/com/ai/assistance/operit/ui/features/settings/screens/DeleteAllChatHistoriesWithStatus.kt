/*
 * Runs a delete-all of chat histories while publishing progress through two Compose states. The
 * operation state moves to DELETING, then to DELETED or FAILED, and the message state receives a
 * localized summary or error. Observers see DELETING before the suspend call returns.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.settings.components.ChatHistoryOperation

internal suspend fun deleteAllChatHistoriesWithStatus(
    context: Context,
    operationState: MutableState<ChatHistoryOperation>,
    operationMessage: MutableState<String>
) {
    operationState.value = ChatHistoryOperation.DELETING
    try {
        val deleteResult = deleteAllChatHistories(context)
        operationState.value = ChatHistoryOperation.DELETED
        // If deleteAllChatHistories reports, say, 3 locked histories as skipped, a localized note
        // about them is appended to the success text. With none skipped, the suffix is empty.
        val skippedSuffix =
            if (deleteResult.skippedLockedCount > 0) {
                context.getString(
                    R.string.backup_delete_skipped_locked,
                    deleteResult.skippedLockedCount
                )
            } else {
                ""
            }
        operationMessage.value =
            context.getString(
                R.string.backup_delete_result_success,
                deleteResult.deletedCount
            ) + skippedSuffix
    } catch (e: Exception) {
        operationState.value = ChatHistoryOperation.FAILED
        val reason = e.localizedMessage ?: e.toString()
        operationMessage.value = context.getString(R.string.backup_clear_failed_with_reason, reason)
    }
}
