/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.ai.assistance.operit.ui.features.settings.screens

class ItemKeyAt(private val key: Function1<Any, Any>, private val items: List<Any>) :
        Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key.invoke(items[index])
}
