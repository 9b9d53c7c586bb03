/*
 * Maps a lazy-list index to a content type by applying onContentType to the item there.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

class ClassicChatInputSectionItemContentType(private val onContentType: (item: Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.onContentType.invoke(this.items.get(index));
    }
}
