/*
 * Maps a lazy-list index to an item key by applying key to the item there.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

class ClassicChatInputSectionItemKey(private val key: (item: Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key.invoke(this.items.get(index))
    }
}
