/*
 * Copies a chat message to the system clipboard as plain text, labelled with a string resource,
 * and confirms it with a short toast. The class is itself a no-argument function, so it can be
 * handed straight to a menu item as its click handler.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatMessage

internal class ChatAreaCopyMessageAction(
    private val context: Context,
    private val message: ChatMessage,
    private val onCopyMessage: ((ChatMessage) -> Unit)?,
    private val showContextMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard gets the message content after it passes through cleanXmlTags, not the raw
        // content.
        val cleanedContent = cleanXmlTags(message.content)
        val clip = ClipData.newPlainText(
            context.getString(R.string.chat_clipboard_label_message),
            cleanedContent
        )
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            context,
            context.getString(R.string.message_copied),
            Toast.LENGTH_SHORT
        ).show()
        // The optional callback runs only after the copy and toast. A null callback still copies,
        // and the menu is closed in either case.
        onCopyMessage?.invoke(message)
        showContextMenu.value = false
    }
}
