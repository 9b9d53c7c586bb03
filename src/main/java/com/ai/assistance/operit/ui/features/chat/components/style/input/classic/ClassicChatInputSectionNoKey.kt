/*
 * A key function that returns null for every item it is given.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

object ClassicChatInputSectionNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
