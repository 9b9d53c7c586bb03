/*
 * Turns a key function for items into one for list indexes by looking up items[i].
 */
package com.ai.assistance.operit.ui.features.settings.components

class ProfileSelectionItemKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
