/*
 * Deletes all chats bound to a character card name through the history manager and reports the
 * count in a toast. On success it closes the dialog and clears the pending stat. On failure both
 * are left unchanged and a longer toast shows the error.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterCardChatStats
import com.ai.assistance.operit.data.repository.ChatHistoryManager

internal suspend fun deleteMissingChats(
    chatHistoryManager: ChatHistoryManager,
    stat: CharacterCardChatStats,
    context: Context,
    showDeleteMissingDialog: MutableState<Boolean>,
    pendingMissingStat: MutableState<CharacterCardChatStats?>,
    deleteMissingInProgress: MutableState<Boolean>
) {
    try {
        val deletedCount = chatHistoryManager.deleteChatsByCharacterCardBinding(stat.characterCardName)
        // Chats that were not deleted are reported as skipped (locked)
        val retainedCount = (stat.chatCount - deletedCount).coerceAtLeast(0)
        Toast.makeText(
            context,
            if (retainedCount > 0) {
                context.getString(
                    R.string.deleted_residual_chats_with_skipped_locked,
                    deletedCount,
                    retainedCount
                )
            } else {
                context.getString(R.string.deleted_residual_chats_count, deletedCount)
            },
            Toast.LENGTH_SHORT
        ).show()
        showDeleteMissingDialog.value = false
        pendingMissingStat.value = null
    } catch (e: Exception) {
        Toast.makeText(
            context,
            context.getString(R.string.delete_failed, e.localizedMessage ?: e.toString()),
            Toast.LENGTH_LONG
        ).show()
    } finally {
        // Runs after both success and failure, so the in-progress flag never stays set.
        deleteMissingInProgress.value = false
    }
}
