/*
 * Turns a per-item key function into an index lookup: the index is cast to Number, truncated to
 * Int and used to pick the element passed to key.
 */
package com.ai.assistance.operit.ui.features.websession.browser

private class WebSessionHistoryKeyLookupFirst(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // With an Int argument, this call resolves to the Int overload below, not back to this
        // method.
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
