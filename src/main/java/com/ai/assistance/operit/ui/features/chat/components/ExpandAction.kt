package com.ai.assistance.operit.ui.features.chat.components

/** 处理节点展开操作 */
fun expandAction(
    node: FolderNode,
    onToggleExpanded: (String) -> Unit
): () -> Unit = { 
    onToggleExpanded(node.path) 
}
