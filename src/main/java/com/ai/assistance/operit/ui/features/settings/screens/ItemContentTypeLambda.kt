/*
 * Turns a list index into a content type by looking up items[index] and passing that element to
 * contentType.
 */
package com.ai.assistance.operit.ui.features.settings.screens

class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
