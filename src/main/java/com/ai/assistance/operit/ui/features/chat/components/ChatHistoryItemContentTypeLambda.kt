/*
 * Turns an item-based contentType function into an index-based one via items[index]; out-of-range
 * indices throw.
 */
package com.ai.assistance.operit.ui.features.chat.components

class ChatHistoryItemContentTypeLambda(
        private val contentType: Function1<Any?, Any?>,
        private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
