/*
 * Renders the chat-history data card in a lazy list, passing it the chat count, operation state
 * and message read from shared MutableState holders. The export-format and delete callbacks only
 * set boolean flags that make dialogs appear. Import is handed to the file-picker launcher through
 * ChatFilePickerAction.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ai.assistance.operit.ui.features.settings.components.ChatHistoryOperation
import com.ai.assistance.operit.ui.features.settings.components.DataManagementCard

class DataManagementItem(
    private val totalChatCount: MutableState<Int>,
    private val operationState: MutableState<ChatHistoryOperation>,
    private val operationMessage: MutableState<String>,
    private val showExportFormatDialog: MutableState<Boolean>,
    private val chatFilePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.invoke() {
        DataManagementCard(
            totalChatCount = getTotalChatCount(totalChatCount),
            operationState = getChatOperation(operationState),
            operationMessage = getChatOperationMessage(operationMessage),
            onShowExportFormatDialog = remember { ShowExportFormatDialogAction(showExportFormatDialog) },
            onImportClick = ChatFilePickerAction(chatFilePickerLauncher),
            onShowDeleteConfirmDialog = remember { { setShowDeleteConfirmDialog(showDeleteConfirmDialog, true) } }
        )
    }
}
