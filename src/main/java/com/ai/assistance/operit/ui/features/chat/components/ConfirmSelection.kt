package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState

/** 确认文件夹选择的操作 */
fun confirmSelection(
    selectedFolders: MutableState<Set<String>>,
    onConfirm: (List<String>) -> Unit,
    onDismiss: () -> Unit
): () -> Unit = {
    onConfirm(selectedFolders.value.toList())
    onDismiss()
}
