package com.ai.assistance.operit.ui.features.chat.components

/** 处理节点选择操作 */
fun selectionAction(
    node: FolderNode,
    onToggleSelection: (String) -> Unit
): () -> Unit = { 
    onToggleSelection(node.path) 
}
