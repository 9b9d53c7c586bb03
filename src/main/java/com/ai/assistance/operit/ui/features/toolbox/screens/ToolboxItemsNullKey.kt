/*
 * A key function that maps every item to null, whatever the item is.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

internal object ToolboxItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
