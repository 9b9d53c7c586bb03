/*
 * Wraps an attachment and a callback as a no-argument function; each invocation passes the same
 * stored AttachmentInfo to the callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import com.ai.assistance.operit.data.model.AttachmentInfo

/**
 * 插入附件的Compose动作
 */
class InsertAttachmentAction(
        private val onInsertAttachment: (AttachmentInfo) -> Unit,
        private val attachment: AttachmentInfo
) : () -> Unit {
    override fun invoke() {
        onInsertAttachment(attachment)
    }
}
