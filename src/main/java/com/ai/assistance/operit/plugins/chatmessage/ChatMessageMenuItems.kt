package com.ai.assistance.operit.plugins.chatmessage

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatMessageMenuItemRegistration
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatRuntimeHookBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The message a menu item was picked on, and its chat. */
data class ChatMessageMenuItemParams(val chatId: String?, val message: ChatMessage)

/** A dialog a menu item asks the chat to open: the package's screen, its title and the hook's result. */
data class ChatMessageMenuDialogRequest(
    val containerPackageName: String,
    val screen: String,
    val title: String,
    val result: Any?
)

/** What running a menu item gave: the dialog to open, if any, and the hook's result. */
data class ChatMessageMenuItemResult(val dialog: ChatMessageMenuDialogRequest?, val value: Any?)

/** One item a tool package adds to the chat's message menu. */
class ChatMessageMenuItemDefinition(val registration: ToolPkgChatMessageMenuItemRegistration) {
    val id: String get() = "${registration.containerPackageName}:${registration.itemId}"
    val title: String get() = registration.title.resolve()

    /** Runs the package's hook on the message; a failing hook throws. */
    suspend fun onClick(params: ChatMessageMenuItemParams): ChatMessageMenuItemResult? {
        val value = withContext(Dispatchers.IO) {
            ToolPkgChatRuntimeHookBridge.runMenuItem(registration, params.chatId, params.message.content, params.message.sender).getOrThrow()
        }
        val dialog = registration.dialog?.let {
            ChatMessageMenuDialogRequest(registration.containerPackageName, it.screen, it.title.resolve(), value)
        }
        return ChatMessageMenuItemResult(dialog, value)
    }

    companion object {
        /** The items the enabled tool packages show on a message from [sender]. */
        fun forSender(sender: String): List<ChatMessageMenuItemDefinition> =
            ToolPkgChatRuntimeHookBridge.menuItemsFor(sender).map { ChatMessageMenuItemDefinition(it) }
    }
}
