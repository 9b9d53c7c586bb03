/*
 * Wraps an attachment and a removal callback as a no-argument function; each invocation passes
 * only the attachment's filePath to the callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import com.ai.assistance.operit.data.model.AttachmentInfo

/**
 * 移除附件的Compose动作
 */
class RemoveAttachmentAction(
        private val onRemoveAttachment: (String) -> Unit,
        private val attachment: AttachmentInfo
) : () -> Unit {
    override fun invoke() {
        onRemoveAttachment(attachment.filePath)
    }
}
