package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.AttachmentInfo
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Files attached to the next message of the chat. */
class AttachmentDelegate {
    private val _attachments = MutableStateFlow<List<AttachmentInfo>>(emptyList())
    val attachments: StateFlow<List<AttachmentInfo>> = _attachments.asStateFlow()

    /** Adds the attachments whose files exist (size filled in); returns those added. */
    fun addAttachments(items: List<AttachmentInfo>): List<AttachmentInfo> {
        val added = items.mapNotNull { item ->
            File(item.filePath).takeIf { it.isFile }?.let { item.copy(fileSize = it.length()) }
        }.filter { a -> _attachments.value.none { it.filePath == a.filePath } }
        _attachments.value = _attachments.value + added
        return added
    }

    fun clearAttachments() {
        _attachments.value = emptyList()
    }
}
