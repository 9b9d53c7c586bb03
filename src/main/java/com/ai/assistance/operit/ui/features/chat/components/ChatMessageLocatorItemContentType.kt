/*
 * Maps a list index to a content type, reading the item there and always returning null.
 */
package com.ai.assistance.operit.ui.features.chat.components

class ChatMessageLocatorItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
