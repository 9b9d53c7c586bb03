/*
 * Maps a list index to the content type computed for the item at that index.
 */
package com.ai.assistance.operit.ui.features.settings.screens

class ItemContentTypeAt(
        private val contentType: Function1<Any?, Any?>,
        private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
