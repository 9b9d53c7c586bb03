/*
 * Copies the attachment's current text to the clipboard and then dismisses, as a function object
 * that can be passed directly as a click callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.attachments

import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyAttachmentTextAction(
    private val clipboardManager: ClipboardManager,
    private val textContentState: State<String?>,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The state is read at click time, so the latest text is copied, and a null value copies
        // an empty string.
        clipboardManager.setText(AnnotatedString(textContentState.value ?: ""))
        onDismiss()
    }
}
