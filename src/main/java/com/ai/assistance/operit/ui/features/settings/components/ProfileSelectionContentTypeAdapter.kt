/*
 * Turns a content-type function for items into one for list indexes; an index outside items
 * throws.
 */
package com.ai.assistance.operit.ui.features.settings.components

class ProfileSelectionContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
