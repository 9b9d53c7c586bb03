/*
 * Function object that opens the attachment's file through openFile with its MIME type and
 * filename, so it can be passed directly as a click callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.attachments

import android.content.Context
import java.io.File

internal class OpenAttachmentFileAction(
    private val context: Context,
    private val file: File,
    private val attachment: ChatAttachment
) : () -> Unit {
    override fun invoke() {
        openFile(context, file, attachment.mimeType, attachment.filename)
    }
}
