/*
 * Maps a list index to the content type of the chat history at that index; an out-of-range index
 * throws.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import com.ai.assistance.operit.data.model.ChatHistory

class RecentChatItemContentType(
    private val contentType: (ChatHistory) -> String,
    private val items: List<ChatHistory>
) : Function1<Int, String> {
    override fun invoke(index: Int): String = contentType(items[index])
}
