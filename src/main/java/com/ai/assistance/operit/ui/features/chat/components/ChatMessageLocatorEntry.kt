package com.ai.assistance.operit.ui.features.chat.components

import com.ai.assistance.operit.data.model.ChatMessageLocatorPreview

/** 将轻量目录槽位绑定到当前消息快照中的真实索引。 */
data class ChatMessageLocatorEntry(
    val index: Int,
    val preview: ChatMessageLocatorPreview
)
