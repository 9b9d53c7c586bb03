/*
 * Turns a list index into the key of the chat history at that index.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import com.ai.assistance.operit.data.model.ChatHistory

class RecentChatItemKey(
    private val key: (ChatHistory) -> String,
    private val items: List<ChatHistory>
) : Function1<Int, String> {
    override fun invoke(index: Int): String = key(items[index])
}
